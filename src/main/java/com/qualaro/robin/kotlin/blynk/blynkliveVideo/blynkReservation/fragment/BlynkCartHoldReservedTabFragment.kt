/*
 * Shows the reserved items of a reservation hold as a list with a total and a checkout button, and
 * moves them toward a Shopify checkout. When the view is created, an empty reserved list shows the
 * empty state. Otherwise each reservation becomes a Product, the prices are summed, and an Order
 * is built and stored in AppConfig without opening checkout. With no checkout id stored under
 * BLYNK_CHECKOUT_ID, createReservation starts a web checkout. With an id stored, a button click
 * fetches the cart, sends the cart attributes and asks the reservation service to confirm, then
 * opens checkout or fetches the cart again with a new id.
 */
package com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkReservation.fragment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import factory.AuthTokenViewModelFactory
import factory.CustomerAccountViewModelFactory
import com.shopify.buy3.Storefront
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.Order
import com.qualaro.model.Product
import com.qualaro.model.UserSession
import com.qualaro.robin.activity.CartActivity
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.utils.CheckoutNavigator
import com.qualaro.utils.EventTracker
import com.qualaro.utils.LanguageUtils
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.ViewUtils
import com.qualaro.widget.other.FontTextView
import blynk.BlynkCheckoutRequest
import app.checkout.CheckoutManager
import localization.BlynkStrings
import localization.CartStrings
import blynk.ReservedItemsAdapter
import blynk.BlynkConfig
import app.viewmodel.AuthTokenViewModel
import app.viewmodel.CustomerAccountViewModel
import app.viewmodel.ReservationViewModel
import org.json.JSONArray
import org.json.JSONObject
import app.helpers.AppUtils
import blynk.BlynkCheckoutResponse
import blynk.BlynkReservationResponse
import app.product.ApiCallback
import resources.IdRes
import resources.LayoutRes
import res.StringRes
import resources.StyleRes
import databinding.ReservedTabBinding

/**
 * The response and view model come in through the constructor, and every render and order step
 * reads the reserved data from this one response.
 */
class BlynkCartHoldReservedTabFragment(
    private val blynkReservationResponse: BlynkReservationResponse,
    val reservationViewModel: ReservationViewModel
) : Fragment(),LifecycleObserver {
    companion object {
        /**
         * Kept in the companion, so it is shared by all instances. showProgress sets it before its
         * early return. dismissProgress clears it only when a dialog was actually showing.
         */
        private var isProgressShowing = false
        fun isProgressShowing(): Boolean = isProgressShowing
    }
    private lateinit var binding: ReservedTabBinding
    private lateinit var adapter: ReservedItemsAdapter
    /**
     * Filled once by loadReservedItems. createOrder hands this list to each new Order as its
     * reservedOrderedItems.
     */
    private val reservedItems = ArrayList<Product>()
    /**
     * Stays 0 when there are no reserved items, or when building the items fails before the total
     * is assigned.
     */
    private var totalPrice: Float = 0f
    private var progressDialog: AlertDialog? = null
    /**
     * A failure response carrying this status code triggers event tracking and a dialog whose OK
     * button finishes the host activity.
     */
    private val conflictStatusCode = 204

    // ViewModels for Shopify checkout integration
    private val checkoutViewModel: AuthTokenViewModel by lazy {
        val factory = AuthTokenViewModelFactory(requireContext())
        ViewModelProvider(this, factory)[AuthTokenViewModel::class.java]
    }

    private val tabViewModel: CustomerAccountViewModel by lazy {
        val factory = CustomerAccountViewModelFactory(requireContext())
        ViewModelProvider(this, factory)[CustomerAccountViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ReservedTabBinding.inflate(inflater, container, false)
        return binding.root
    }
    /**
     * The adapter exists only when the non-empty branch ran, so the isInitialized guard keeps
     * teardown from touching an unset lateinit.
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissProgress()
        if (::adapter.isInitialized) {
            adapter.scopeJob?.cancel()
            adapter.setActive(false)
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        renderReservedState()
    }
    private fun renderReservedState() {
        try {
            // If data or reserved is null, the comparison is null == 0, which is false, so the
            // else branch runs. loadReservedItems then adds nothing and the total stays 0.
            if (blynkReservationResponse.data?.reserved?.size == 0) {
                binding.reservedList.visibility = View.GONE
                binding.checkoutButton.visibility = View.GONE
                binding.emptyState.visibility = View.VISIBLE
            } else {
                showReservedList()
                loadReservedItems()
                // Builds the order at load time without opening checkout. If no checkout id is
                // stored yet, this starts a web checkout in the background; if one is stored,
                // nothing further happens.
                createOrder(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun showReservedList() {
        try {
            binding.emptyState.visibility = View.GONE
            binding.reservedList.visibility = View.VISIBLE
            binding.checkoutButton.visibility = View.VISIBLE
            binding.reservedList.layoutManager = LinearLayoutManager(requireContext())
            adapter = ReservedItemsAdapter(requireActivity(), requireContext(), 0, blynkReservationResponse,reservationViewModel)
            binding.reservedList.adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun loadReservedItems() {
        try {
            var reservedTotal = 0f
            blynkReservationResponse.data?.reserved?.let { it ->
                if (it.isNotEmpty()) {
                    // Any null productDetail, price, variantId or quantity throws on its !!. The
                    // outer catch then stops the loop and skips the button setup and the total
                    // labels, but keeps the products already added.
                    for (i in it.indices) {
                        //creating shopify product
                        val product = Product()
                        val productDetail = it[i].productDetail
                        product.productID = productDetail!!.productId
                        product.name = productDetail.productTitle
                        product.imageUrl = productDetail.image
                        product.sellingPrice = productDetail.sellingPrice!!.toFloat()
                        product.retailPrice = productDetail.retailPrice!!.toFloat()
                        product.optionName = productDetail.variantTitle
                        product.prevOptionTitle = productDetail.variantTitle
                        product.optionTitle = productDetail.variantTitle
                        product.optionString = productDetail.variantId!!.trim()
                        product.campaignId = productDetail.campaignId
                        product.sku = productDetail.sku
                        // Each reservation counts as one unit; the detail's own quantity is kept
                        // only as the available quantity.
                        product.quantity = 1
                        product.availableQuantity = productDetail.quantity!!.toInt()
                        product.reservedId = it[i].reservationId
                        product.setIsReservedProduct(true)
                        // The campaign id is also copied into the custom attributes, so it travels
                        // with the line item as well as in the campaignId field.
                        product.customAttributes.put("campaign_id", productDetail.campaignId)
                        reservedItems.add(product)
                    }
                    // The checkout button is wired only when at least one reservation exists.
                    setupCheckoutButton()
                    //setting total price
                    for (product in reservedItems) {
                        if (ViewUtils.isCurrencyConverted())
                            reservedTotal += (product.quantity * ViewUtils.convertPrice(product.sellingPrice)!!)
                        else
                            reservedTotal += (product.sellingPrice * product.quantity)
                    }
                    totalPrice = reservedTotal
                }
            }
            //initializing price layout
            binding.priceLayout.visibility = View.VISIBLE
            binding.totalLabel.text =
                LanguageUtils.fetchTranslation(
                    BlynkStrings.labelTotal,
                    resources.getString(StringRes.label_total)
                )
            if (ViewUtils.isCurrencyConverted()) {
                // The converted formatter receives the total as text, for example "15.0".
                binding.totalAmount.text = ViewUtils.formatConvertedPrice(reservedTotal.toString())
            } else {
                binding.totalAmount.text = PriceFormatter.format(reservedTotal)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupCheckoutButton() {
        try {
            binding.checkoutButton.isEnabled = false
            // The button stays disabled for 1000 ms after setup, then a post on the main looper
            // enables it again.
            Handler(Looper.getMainLooper()).postDelayed({
                binding.checkoutButton.isEnabled = true
            }, 1_000)
            // White or black text is picked so the label contrasts with the accent colour used as
            // the button tint.
            if (ViewUtils.isDarkColor(Color.parseColor(AppConstants.ACCENT_COLOR))) {
                binding.checkoutButton.setTextColor(Color.WHITE)
            } else {
                binding.checkoutButton.setTextColor(Color.BLACK)
            }
            binding.checkoutButton.backgroundTintList =
                ColorStateList.valueOf(Color.parseColor(AppConstants.ACCENT_COLOR))
            binding.checkoutButton.text =
                LanguageUtils.fetchTranslation(
                    BlynkStrings.proceedCheckout,
                    resources.getString(
                        StringRes.blynk_btn_reservation_proceed_checkout
                    )
                )
            // Each click shows the progress dialog and builds a fresh Order with openCheckout set,
            // so routing may now navigate.
            binding.checkoutButton.setOnClickListener {
                showProgress()
                createOrder(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showProgress() {
        try {
            isProgressShowing = true
            // Keeps a second dialog from stacking while one is already visible.
            if (progressDialog != null && progressDialog!!.isShowing) {
                return
            }
            val inflater = requireActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater
            val progressView = inflater.inflate(LayoutRes.template_progress_popup, null, false)
            (progressView.findViewById<View>(IdRes.loading_textview) as FontTextView).text = "Processing to Checkout"
            val builder =
                AlertDialog.Builder(requireContext(), StyleRes.MyDialogTheme)
            builder.setView(progressView)
            // Not cancelable, so the dialog stays until one of the dismissProgress paths runs.
            builder.setCancelable(false)
            progressDialog = builder.create()
            progressDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dismissProgress(){
        try {
           progressDialog?.let { dialog ->
               if (dialog.isShowing) {
                   dialog.dismiss()
                   isProgressShowing = false
               }
           }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
    /**
     * Sends the non-empty reservation ids of the order as one comma-joined string, together with
     * the cart key from the checkout URL. Example: ids "r1", "" and "r2" build "r1,r2," and the
     * trim leaves "r1,r2".
     */
    private fun requestCheckout(b: Order) {
        try {
            var url = b.blynkShopifyCheckoutURL!!
            url = extractCartKey(url)
            var productId = ""
            for (i in b.reservedOrderedItems.indices) {
                if (b.reservedOrderedItems[i].reservedId.isNotEmpty())
                    productId += b.reservedOrderedItems[i].reservedId + ","
            }
            if (productId.isNotEmpty()) {
                productId = productId.substring(0, productId.length - 1)
            }
            val blynkCheckoutRequest = BlynkCheckoutRequest(
                productId,
                UserSession.getCurrentUser().email,
                AppConstants.APP_ID,
                url,
                b.blynkCheckoutID
            )
            reservationViewModel.checkoutBlynkProduct(
                BlynkConfig.storeId,
                blynkCheckoutRequest, { response ->
                    if (response.status.contains("success")) {
                        response.data?.let {
                            if (it.isSameCheckout!!) {
                                syncReservedItems(b, response,false)
                            } else {
                                syncReservedItems(b, response,true)
                            }
                        }
                    } else if (response.status.contains("failure")) {
                        dismissProgress()
                        // Only this status code shows a dialog; any other failure just ends the
                        // progress.
                        if (response.statusCode != null && response.statusCode == conflictStatusCode) {
                            BlynkConfig.trackEvent(reservationViewModel)
                            AppUtils.showMessageDialog(
                                requireActivity(),
                                response.message,
                                LanguageUtils.fetchTranslation(
                                    CartStrings.okButtonTitle,
                                    requireContext().getString(StringRes.ok_button_title)
                                ),
                                DialogInterface.OnClickListener { dialog, which -> (context as Activity?)!!.finish() })
                        }
                    }
                },
                { dismissProgress() })
        } catch (e: Exception) {
            dismissProgress()
            e.printStackTrace()
        }
    }
    /**
     * Returns the text between "cart/c/" and "?key=". Example: ".../cart/c/abc123?key=xyz" gives
     * "abc123". A URL without "?key=" returns the whole tail. A non-empty URL without "cart/c/"
     * throws, because index 1 does not exist.
     */
    private fun extractCartKey(checkoutToken: String): String {
        return if (checkoutToken.isNotEmpty()) {
            val checkOut = Regex("cart/c/").split(checkoutToken, 0).toTypedArray()
            val key = Regex("\\?key=").split(checkOut[1], 0).toTypedArray()
            key[0]
        } else {
            ""
        }
    }

    private fun createOrder(initCheckoutClick: Boolean) {
        try {
            val order = Order()
            order.reservedOrderedItems = reservedItems
            // The note attribute is added only when the order has a map for it. A missing noteAttr
            // key or value throws, and the catch below drops the whole order.
            if (order.orderNoteAtrr != null)
                order.orderNoteAtrr.put(
                    blynkReservationResponse.data!!.noteAttr!!.key!!,
                    blynkReservationResponse.data!!.noteAttr!!.value!!
                )
            order.totalPrice = totalPrice
            order.generateBlynkRandomOrderID()
            // A logged-in user's default address, when present, becomes the shipping address.
            if (UserSession.getCurrentUser() != null && UserSession.getCurrentUser().defaultAddress != null) {
                order.shippingAddress = UserSession.getCurrentUser().defaultAddress
            }
            //creating shopify order
            AppConfig.setBlynkCurrentOrder(order)
            routeOrderCheckout(order, initCheckoutClick)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun routeOrderCheckout(order: Order, openCheckout: Boolean) {
        // An empty stored id always leads to createReservation, whether or not checkout should
        // open. A non-empty id only acts on a click, through applyCheckoutId.
        val encrpytedId =
            DataStore.get("BLYNK_CHECKOUT_ID", "").toString()
        if (encrpytedId.isEmpty()) {
            createReservation(order,openCheckout)
        } else {
            if (openCheckout)
                applyCheckoutId(encrpytedId,order)
        }
    }

    // Retries the reservation once the auth token has been refreshed
    private class RetryCheckoutCallback(
        val fragment: BlynkCartHoldReservedTabFragment,
        private val order: Order,
        private val openCheckout: Boolean
    ) : BlynkTokenListener {

        /**
         * A successful token refresh retries the reservation with the same order and flag; a
         * failed refresh ends the progress.
         */
        override fun onSucess() {
            fragment.createReservation(order, openCheckout)
        }

        override fun onFailure(errorMsg: String) {
            fragment.dismissProgress()
        }
    }

    private fun createReservation(b: Order, isOpenCheckout: Boolean) {
        getContext()?.let { context ->
            if (AppConfig.newAddonObject.restrictShopifySdkCall.android.softRestriction) {
                AppUtils.showAppUpdateDialog(context)
                return
            }
        }

        val shopifyCheckoutCallback = object : ApiCallback<Order> {
            override fun onError(errorMessage: String?) {
                val error = Throwable(errorMessage)
                if (AppUtils.isUnauthorizedError(error)) {
                    // An unauthorized error refreshes the token. The callback then repeats this
                    // reservation with the same order and flag, or ends the progress if the
                    // refresh fails.
                    checkoutViewModel.refreshToken(RetryCheckoutCallback(this@BlynkCartHoldReservedTabFragment, b, isOpenCheckout))
                } else {
                    dismissProgress()
                    // Posted to the main looper so the dialog is created on the UI thread,
                    // whatever thread delivers the error.
                    Handler(Looper.getMainLooper()).post {
                        AppUtils.showMessageDialog(requireActivity(),
                            errorMessage.toString(),
                            LanguageUtils.fetchTranslation(CartStrings.okButtonTitle, requireContext().getString(StringRes.ok_button_title)), ErrorDismissCallback)
                    }
                }
            }
            override fun onSuccess(result: Order?) {
                AppConstants.EVENT = AppConfig.eventBeginCheckout
                // Navigation happens only on the click path; the load-time call just records the
                // begin-checkout event.
                if (isOpenCheckout) EventTracker.navigateToOrder(AppConfig.getBlynkCurrentOrder(), 2, context, AppConstants.RESERVATION)
            }
        }

        CheckoutManager.createWebCheckout(
            true,
            b,
            false,
            false,
            true,
            "",
            tabViewModel,
            shopifyCheckoutCallback
        )
    }

    /**
     * Leaves the error dialog's OK button with nothing else to do, so the user stays on this
     * screen.
     */
    internal object ErrorDismissCallback : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }

    /**
     * Fetches the cart for the stored or returned checkout id with the order's items.
     * ReservationCheckoutCallback continues with the attributes and the reservation check.
     */
    private fun applyCheckoutId(checkoutId: String, currentOrder: Order) {
        CheckoutManager.fetchCart(
            true, currentOrder.reservedOrderedItems, checkoutId,
            ReservationCheckoutCallback(currentOrder,this)
        )
    }

    private fun sendCartTokenAttributes(order: Order) {
        // Create a list for Storefront.AttributeInput
        val storefrontAttributeInputList = mutableListOf<Storefront.AttributeInput>()

        // The order's checkout URL is reduced to its cart key before it is sent as the cart_token
        // attribute value.
        var cartToken = order.blynkShopifyCheckoutURL
        val cartId =
            DataStore.get("BLYNK_CHECKOUT_ID", "").toString()
        if (cartToken.isNotEmpty()) {
            cartToken = extractCartKey(cartToken)
        }
        storefrontAttributeInputList.add(Storefront.AttributeInput("cart_token", cartToken))

        // The array holds two key/value objects, the cart token and the reservation note
        // attribute. It is sent to the cart whose id is stored under BLYNK_CHECKOUT_ID.
        val objArray = JSONArray()

        val obj = JSONObject()
        obj.put("key", "cart_token")
        obj.put("value", cartToken)
        objArray.put(obj)

        val notes = JSONObject()
        notes.put("key", blynkReservationResponse.data!!.noteAttr!!.key!!)
        notes.put("value", blynkReservationResponse.data!!.noteAttr!!.value!!)
        objArray.put(notes)

        CheckoutManager.updateCartAttributes(cartId, objArray)
    }
    /**
     * Drops every order item whose reservation id is missing from checkoutReserveIds. Example:
     * with items r1 and r2 and returned ids [r1], r2 is removed. With the same checkout that means
     * no navigation; the progress just ends.
     */
    private fun syncReservedItems(currentReservedOrder: Order, response: BlynkCheckoutResponse, executeCart: Boolean) {
        val removeList = ArrayList<Product>()
        for (i in currentReservedOrder.reservedOrderedItems.indices) {
            if (!response.data!!.checkoutData!!.checkoutReserveIds!!.contains(currentReservedOrder.reservedOrderedItems[i].reservedId)) {
                removeList.add(currentReservedOrder.reservedOrderedItems[i])
            }
        }

        // Remove the identified items from the main reservedOrderedItems
        currentReservedOrder.reservedOrderedItems.removeAll(removeList)

        if (!executeCart && removeList.size == 0) {
            proceedToCheckout(currentReservedOrder)
        } else if (executeCart) {
            val checkoutData = response.data!!.checkoutData
            if (checkoutData != null && checkoutData.checkoutId!!.isNotEmpty()) {
                applyCheckoutId(checkoutData.checkoutId, currentReservedOrder)
            }
        } else {
            dismissProgress()
        }
    }

    private fun proceedToCheckout(order: Order) {
        // "&locale=" is appended directly, so the stored URL is expected to already carry a query.
        // Example: "...?key=k" with locale fr becomes "...?key=k&locale=fr".
        val checkoutUrl = DataStore.get("BLYNK_CHECKOUT_URL", "")
        val blynkLocale = LanguageUtils.getCurrentLocale()
        order.blynkShopifyCheckoutURL = checkoutUrl.toString() + "&locale=" + blynkLocale
        dismissProgress()
        // With the sheet kit enabled, CartActivity gets the URL and the source. Otherwise the
        // order is stored again and opened through CheckoutNavigator.
        if (AppConfig.checkoutSheetKitEnabled) {
            val intent = Intent(getActivity(), CartActivity::class.java)
            intent.putExtra("checkoutUrl", order.blynkShopifyCheckoutURL)
            intent.putExtra(
                "source",
                "reservation"
            )
            startActivity(intent)
        } else {
            AppConfig.setBlynkCurrentOrder(order)
            CheckoutNavigator.openOrder(order, requireContext(), false, true)
        }
    }

    // Continues the reservation checkout once the cart has been fetched
    internal class ReservationCheckoutCallback(
        private val order: Order,
        private val fragment: BlynkCartHoldReservedTabFragment
        ) : BlynkCheckoutProvideCallback {
        /**
         * The fetch result's lineId is ignored. The cart attributes are sent first, then the
         * reservation checkout request is made with the same order.
         */
        override fun onSuccess(lineId: String) {
            fragment.sendCartTokenAttributes(order)
            fragment.requestCheckout(order)
        }
        override fun onError(message: String) {
            Handler(Looper.getMainLooper()).post {
                fragment.dismissProgress()
                // No dialog is shown if the fragment is no longer attached to an activity, but the
                // progress is still dismissed.
                fragment.activity?.let { activity ->
                    AppUtils.showMessageDialog(activity,
                        message,
                        LanguageUtils.fetchTranslation(CartStrings.okButtonTitle, activity.getString(StringRes.ok_button_title)), ErrorDismissCallback)
                }
            }
        }
        /**
         * Intermediate messages from the cart fetch are ignored here.
         */
        override fun executeMessage(message: String) {}
    }
}
