/*
 * Builds the form in code as one column: the product title, three text fields and a send button.
 * Sending posts the product id and the typed name, e-mail and message as JSON to the app's
 * contact-for-price endpoint. A success shows the back end's message and closes the dialog. An
 * error shows an alert and leaves the form open for another try.
 */
package com.qualaro.robin.kotlin.customWidget.contactforprice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.product.ApiCallback
import app.product.ApiClient
import com.qualaro.model.AppConstants
import com.qualaro.utils.ViewUtils
import org.json.JSONObject

/**
 * The contact-for-price form of a product (arguments product_title and product_id): the customer's
 * name, e-mail and message, sent to the store's back end as a price request for the product.
 */
class DynamicFormDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With no arguments, the title and the product id fall back to empty strings instead of
        // failing.
        val args = arguments ?: Bundle()
        val title = TextView(requireContext())
        title.text = args.getString("product_title", "")
        val name = field("Name")
        val email = field("E-mail")
        val message = field("Message")
        val send = Button(requireContext())
        send.text = "Send"
        send.setOnClickListener {
            // The fields are read at click time, so the request carries what the customer has
            // typed by then.
            val body = JSONObject().put("product_id", args.getString("product_id", ""))
                .put("name", name.text.toString()).put("email", email.text.toString())
                .put("message", message.text.toString())
            ApiClient.postJson(AppConstants.BASE_API_URL + "/v1/apps/" + AppConstants.APP_ID + "/contact-for-price", body, object : ApiCallback<JSONObject> {
                override fun onSuccess(answer: JSONObject) {
                    ViewUtils.showAlert(requireActivity(), answer.optString("message"))
                    dismiss()
                }

                // A refusal comes as its HTTP status, then the back end's body with its message.
                override fun onError(error: String) {
                    // Strips the leading status digits, so an error such as 400{"message":"Bad"}
                    // hands only the body to errorMessage.
                    ViewUtils.showAlert(requireActivity(), ViewUtils.errorMessage(error.trimStart { it.isDigit() }))
                }
            })
        }
        val form = LinearLayout(requireContext())
        form.orientation = LinearLayout.VERTICAL
        for (view in arrayOf(title, name, email, message, send)) form.addView(view)
        return form
    }

    private fun field(hint: String): EditText {
        val field = EditText(requireContext())
        field.hint = hint
        return field
    }
}
