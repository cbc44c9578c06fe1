/*
 * Fetches the signed-in customer's orders through AvailabilityViewModel.fetchAvailableServices,
 * using the app id and the customer id decoded by ViewUtils. Each order becomes a line with its
 * number, date, status and formatted total, followed by a reorder button. Reorder asks the view
 * model for a new cart and reads "cartId" from the response JSON. It then opens CartActivity with
 * source "reorder". Errors from either call are shown as toasts.
 */
package com.qualaro.robin.kotlin.ui.myorders.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.AvailabilityViewModel
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.R
import com.qualaro.robin.activity.CartActivity
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.ViewUtils
import factory.AvailabilityViewModelFactory
import org.json.JSONObject

/** The customer's orders from the back end, newest first; ordering one again opens its new cart. */
class MyOrdersActivityKt : AppCompatActivity() {
    private lateinit var viewModel: AvailabilityViewModel
    val list by lazy { LinearLayout(this).apply { orientation = LinearLayout.VERTICAL } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.my_orders_title_text)
        setContentView(ScrollView(this).apply { addView(list) })
        viewModel = ViewModelProvider(this, AvailabilityViewModelFactory(this)).get(AvailabilityViewModel::class.java)
        // With no signed-in user onCreate stops here and the list stays empty.
        val customerId = ViewUtils.decodeCustomer(UserSession.getCurrentUser()?.id ?: return)
        viewModel.fetchAvailableServices(AppConstants.APP_ID, customerId, { orders ->
            orders.forEach { order ->
                list.addView(TextView(this).apply {
                    // The fields are separated by two spaces.
                    text = "${order.getOrderNumber()}  ${order.getOrderDate()}  ${order.getOrderStatus()}  ${PriceFormatter.format(order.getTotalPrice())}"
                })
                list.addView(Button(this).apply {
                    setText(R.string.reorder)
                    setOnClickListener { reorder(order.getOrderID()) }
                })
            }
        }, { ViewUtils.showToast(this, it.message) })
    }

    private fun reorder(orderId: String) = viewModel.reorder(orderId, { body ->
        val cart = JSONObject(body.string())
        startActivity(Intent(this, CartActivity::class.java).putExtra("source", "reorder").putExtra("cartId", cart.getString("cartId")))
    }, { ViewUtils.showToast(this, it.message) })
}
