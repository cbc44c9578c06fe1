/*
 * Builds Shopify Storefront cart GraphQL operations for checkout and hands their results to
 * callback objects. createWebCheckout turns an Order into a CartInput with lines, buyer identity,
 * note, discount codes, cart attributes and an optional market context, then enqueues a cartCreate
 * mutation, first refreshing the customer token when the stored one has expired.
 * applyStoreCreditsCoupon, fetchCart, addCartLines and removeCartLinesFrom each enqueue one
 * operation whose response fields are chosen by chains of small private builder functions.
 * updateCartAttributes instead posts raw GraphQL over OkHttp on the calling thread and only logs
 * failures. State read throughout comes from AppConfig flags and DataStore values; CartItem and
 * Order JSON attributes are changed in place, and storeCartResult writes a created cart back into
 * AppConfig's current order and DataStore.
 */
package app.checkout

import app.analytics.EventCategory
import app.product.ApiCallback
import app.enums.CheckoutSource
import app.enums.CheckoutStatus
import app.helpers.AppLogger
import app.helpers.AppUtils
import app.helpers.ProductFields
import app.tracking.CheckoutEventTracker
import app.viewmodel.CustomerAccountViewModel
import com.google.gson.Gson
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.GraphError
import com.shopify.buy3.RetryHandler
import com.shopify.buy3.Storefront
import com.shopify.buy3.Storefront.AttributeQuery
import com.shopify.buy3.Storefront.BaseCartLineConnectionQuery
import com.shopify.buy3.Storefront.BaseCartLineEdgeQuery
import com.shopify.buy3.Storefront.BaseCartLineQuery
import com.shopify.buy3.Storefront.Cart
import com.shopify.buy3.Storefront.CartCostQuery
import com.shopify.buy3.Storefront.CartCreatePayloadQuery
import com.shopify.buy3.Storefront.CartDiscountAllocationQuery
import com.shopify.buy3.Storefront.CartDiscountCodesUpdatePayloadQuery
import com.shopify.buy3.Storefront.CartLineInput
import com.shopify.buy3.Storefront.CartLinesAddPayloadQuery
import com.shopify.buy3.Storefront.CartLinesRemovePayloadQuery
import com.shopify.buy3.Storefront.CartQuery
import com.shopify.buy3.Storefront.CartUserErrorQuery
import com.shopify.buy3.Storefront.ImageQuery
import com.shopify.buy3.Storefront.InContextDirective
import com.shopify.buy3.Storefront.MerchandiseQuery
import com.shopify.buy3.Storefront.MoneyV2Query
import com.shopify.buy3.Storefront.Mutation
import com.shopify.buy3.Storefront.MutationQuery
import com.shopify.buy3.Storefront.ProductQuery
import com.shopify.buy3.Storefront.ProductVariantQuery
import com.shopify.buy3.Storefront.QueryRootQuery
import com.shopify.graphql.support.ID
import com.shopify.graphql.support.Input
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.CartItem
import com.qualaro.model.Order
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.data.model.response.ResponseBodyData
import com.qualaro.robin.kotlin.lowCode.LowCodeStyler
import com.qualaro.utils.CartUtils
import com.qualaro.utils.LanguageUtils
import com.qualaro.utils.ViewUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class CheckoutManager {
    companion object {
        /**
         * Exposes the companion object as a static field, so Java callers can reach these
         * functions through CheckoutManager.companion.
         */
        @JvmField val companion: Companion = this

        /**
         * Assembles a cartCreate request from the order and enqueues it with CartCreateCallback.
         * isFromPdp changes the log category and skips delivery attributes; isFromReservation
         * switches the item list, skips the script attribute merge and also skips delivery
         * attributes. An exception thrown while building ends in callback.onError("generic").
         */
        fun createWebCheckout(
            isFromBlynk: Boolean, qualaroOrder: Order, isFromPdp: Boolean, isFromOCC: Boolean,
            isFromReservation: Boolean, storeCreditsCoupon: String, newCustomerAccountViewModel: CustomerAccountViewModel,
            callback: ApiCallback<Order>,
        ) {
            // Used only as the category for exception logs and passed on to CartCreateCallback.
            val sourceViewName = if (isFromPdp) EventCategory.PRODUCT_DETAIL.category else EventCategory.CART.category
            try {
                // Reservation checkouts read reservedOrderedItems and other checkouts read
                // orderedItems; each item of the chosen list becomes one cart line.
                val cartProducts = if (isFromReservation) {
                     qualaroOrder.reservedOrderedItems
                } else {
                     qualaroOrder.orderedItems
                }
                val lineItems = ArrayList<Storefront.CartLineInput>()
                // Getting address
                val address = qualaroOrder.shippingAddress
                // Both inputs are filled step by step below and only sent once sendCart runs.
                val cartInput = Storefront.CartInput()
                val buyerIdentity = Storefront.CartBuyerIdentityInput()
                // Set only when a new-account token exists but has expired; it makes the send wait
                // for refreshAccessToken.
                var refreshToken = false
                val couponList = mutableListOf<String>()
                // A coupon is added only when the flag is on, addonConfigJson has "auto_coupon",
                // coupon_code is non-empty and all_users is true or absent, since optBoolean
                // defaults to true here.
                if (AppConfig.autoApplyCouponEnabled) {
                    if (AppConfig.addonConfigJson.has("auto_coupon")) {
                        // If coupon_code is missing, getString throws; the exception is printed
                        // and the checkout goes ahead with no auto coupon.
                        try {
                            val autoCouponJson = AppConfig.addonConfigJson.getJSONObject("auto_coupon")
                            val couponCode = autoCouponJson.getString("coupon_code")
                            val isAllUser = autoCouponJson.optBoolean("all_users", true)
                            if (couponCode.isNotEmpty() && isAllUser) {
                                couponList.add(couponCode)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // This edits the order's own address object. If firstName is null or empty,
                // lastName is blanked as well: firstName null with lastName "Doe" leaves both as
                // "".
                if (address != null && address.firstName.isNullOrEmpty()) {
                    address.firstName = ""
                    address.lastName = ""
                }

                // Each item yields exactly one CartLineInput. If attribute extraction throws, the
                // failure is logged and the line is still added with whatever attributes were
                // collected before the throw.
                for (product in cartProducts) {
                    var extractedCustomAttributes = ArrayList<Storefront.AttributeInput>()
                    try {
                        // Reservation items keep their customAttributes as they are; other items
                        // first gain "_qualaro_flow" from their script attributes.
                        if (!isFromReservation) mergeScriptAttributes(product)
                        if (product.customAttributes != null) appendCustomAttributes(extractedCustomAttributes, product)
                    } catch (e: Exception) {
                        MyApplicationKt.captureException(e, true)
                        e.printStackTrace()
                        AppLogger.logException(sourceViewName, "createWebCheckout", e)
                    }
                    // The variant GID is the Shopify ProductVariant prefix plus the id CartUtils
                    // extracts from optionString; the same ID serves as both the constructor
                    // argument and merchandiseId.
                    val variantID = "gid://shopify/ProductVariant/" + CartUtils.extractVariantId(product.optionString)
                    val cartLineInput = Storefront.CartLineInput(ID(variantID))
                    val nonEmptyCustomAttributes = ArrayList<Storefront.AttributeInput>()
                    // Drops attributes with a null or empty value, so extracted {color: "red",
                    // note: ""} is sent as color only.
                    for (inputAttribute in extractedCustomAttributes) {
                        if (inputAttribute.value != null && inputAttribute.value.length > 0) {
                            nonEmptyCustomAttributes.add(inputAttribute)
                        }
                    }
                    // The line's quantity comes straight from the item; no check on its value is
                    // made here.
                    val lineItem = cartLineInput.setQuantity(product.quantity)
                        .setMerchandiseId(ID(variantID))
                        .setAttributes(nonEmptyCustomAttributes)

                    lineItems.add(lineItem)
                }
                cartInput.setLines(lineItems)
                // A delivery address preference is set only when the order has a shipping address.
                if (address != null) {
                    // The id stored under "USER ADDRESS ID" wins; only when it is empty is the
                    // address's own addressID converted through AppUtils.toMailingAddressId, with
                    // "" standing in for a null addressID.
                    var addressID = DataStore.getStringData("USER ADDRESS ID", "").toString()
                    if (addressID.isEmpty()) addressID = AppUtils.toMailingAddressId(address.addressID ?: "")
                    buyerIdentity.setDeliveryAddressPreferencesInput(
                        Input.value(
                            listOf(
                                Storefront.DeliveryAddressInput().setCustomerAddressIdInput(
                                    Input.value(ID(addressID))
                                )
                            )
                        )
                    )
                }
                // Guests get no email and no access token on the buyer identity.
                if (UserSession.getCurrentUser() != null) {
                    // The user's email is sent only when allowUserEmailInCheckout is on, and "" is
                    // used when the email is null.
                    if (AppConfig.allowUserEmailInCheckout) {
                        buyerIdentity.setEmail(UserSession.getCurrentUser().email ?: "")
                    }
                    // With the new customer account flow, a stored token that has not expired is
                    // attached directly. When it has expired, no token is set here: the token is
                    // refreshed before the cart is sent (see sendCart below).
                    val newCustomerAccessToken = DataStore.getStringData("NEW CUSTOMER ACCESS TOKEN", AppConstants.EMPTY_STRING).toString()
                    // With the new-account flag on but no stored token, control falls to the else
                    // branch and the legacy session access token is used.
                    if (AppConfig.newCustomerAccountEnabled && newCustomerAccessToken.isNotEmpty()) {
                        if (!AppUtils.isTokenExpired()) {
                            buyerIdentity.setCustomerAccessToken(
                                newCustomerAccessToken
                            )
                        } else {
                            refreshToken = true
                        }
                    } else {
                        buyerIdentity.setCustomerAccessToken(UserSession.getCurrentUser().accessToken ?: "")
                    }
                }
                // The buyer identity is attached here and assigned again below once a market
                // country code is known.
                cartInput.setBuyerIdentity(buyerIdentity)
                // An empty note leaves the cart note unset.
                if (qualaroOrder.note.isNotEmpty()) {
                    cartInput.note = qualaroOrder.note
                }
                // Only the auto coupon can appear here; storeCreditsCoupon is not added to this
                // list.
                if (couponList.isNotEmpty()) {
                    cartInput.setDiscountCodes(couponList)
                }
                // The order's own customAttributes object gains the LUID entry. The change stays
                // on qualaroOrder after this call.
                if (qualaroOrder.customAttributes != null && AppConfig.webEngageEnabled) {
                    qualaroOrder.customAttributes.put(ProductFields.Keys.LUID.value, AppConfig.anonymousID)
                }
                // Any exception escaping this block means no order attributes are set at all, but
                // the cart is still created.
                try {
                    val orderAttributeList = ArrayList<Storefront.AttributeInput>()
                    // Every key of the order's customAttributes becomes one cart attribute, in the
                    // order names() returns them.
                    if (qualaroOrder.customAttributes != null && qualaroOrder.customAttributes.length() > 0) {
                        for (i in 0 until qualaroOrder.customAttributes.names()!!.length()) {
                            val key = qualaroOrder.customAttributes.names()!!.get(i).toString()
                            val value = qualaroOrder.customAttributes.getString(key)
                            orderAttributeList.add(Storefront.AttributeInput(key, value))
                        }
                    }
                    try {
                        // The Growlytics device id is added only when it is non-empty; a failure
                        // here is logged and leaves earlier attributes in place.
                        if (AppConfig.GrowlyticsEnabled) {
                            val deviceId = ViewUtils().getDeviceId()
                            if (deviceId.isNotEmpty()) {
                                orderAttributeList.add(
                                    Storefront.AttributeInput(
                                        AppConstants.GROWLYTICS_DEVICE_ID, deviceId
                                    )
                                )
                            }
                        }
                    } catch (e: Exception) {
                        MyApplicationKt.captureException(e, true)
                        e.printStackTrace()
                        AppLogger.logException(sourceViewName, "createWebCheckout", e)
                    }
                    try {
                        // Delivery attributes apply only to cart checkouts, not to product-page or
                        // reservation ones. Custom delivery takes precedence: while
                        // customDeliveryEnabled is on, the private delivery branch is never
                        // reached, even if customDeliveryCheckoutData is null.
                        if (AppConfig.customDeliveryEnabled && !isFromPdp && !isFromReservation) {
                            if (qualaroOrder.customDeliveryCheckoutData != null) {
                                // Five fields of the custom delivery data are sent, each under its
                                // own AppConstants key.
                                val customDeliveryData = qualaroOrder.customDeliveryCheckoutData
                                orderAttributeList.add(
                                    Storefront.AttributeInput(
                                        AppConstants.CUSTOM_DELIVERY_CHECKOUT_SERVICE_OPTION,
                                        customDeliveryData.serviceOption
                                    )
                                )
                                orderAttributeList.add(
                                    Storefront.AttributeInput(
                                        AppConstants.CUSTOM_DELIVERY_CHECKOUT_SELECT_BARANGAY,
                                        customDeliveryData.selectedBarangay
                                    )
                                )
                                orderAttributeList.add(
                                    Storefront.AttributeInput(
                                        AppConstants.CUSTOM_DELIVERY_CHECKOUT_DATE,
                                        customDeliveryData.date
                                    )
                                )
                                orderAttributeList.add(
                                    Storefront.AttributeInput(
                                        AppConstants.CUSTOM_DELIVERY_CHECKOUT_PICKUP_TIME,
                                        customDeliveryData.pickuptime
                                    )
                                )
                                orderAttributeList.add(
                                    Storefront.AttributeInput(
                                        AppConstants.CUSTOM_DELIVERY_CHECKOUT_OUT_OF_STOCK,
                                        customDeliveryData.outOfStockNote
                                    )
                                )
                            }
                        }
                        else if (AppConfig.privateDeliveryEnabled && !isFromPdp && !isFromReservation) {
                            // Private delivery sends four slot fields plus the current language
                            // code, which is sent twice under the language and invoice-language
                            // keys.
                            val privateCheckoutRequest = qualaroOrder.privateDeliveryCheckoutRequest
                            orderAttributeList.add(
                                Storefront.AttributeInput(
                                    AppConstants.PRIVATE_DELIVERY_CHECKOUT_SERVICE_OPTION,
                                    privateCheckoutRequest.serviceOption
                                )
                            )
                            orderAttributeList.add(
                                Storefront.AttributeInput(
                                    AppConstants.PRIVATE_DELIVERY_CHECKOUT_DELIVERY_DATE,
                                    privateCheckoutRequest.deliveryDate
                                )
                            )
                            orderAttributeList.add(
                                Storefront.AttributeInput(
                                    AppConstants.PRIVATE_DELIVERY_CHECKOUT_DATE,
                                    privateCheckoutRequest.selectedSlotDate
                                )
                            )
                            orderAttributeList.add(
                                Storefront.AttributeInput(
                                    AppConstants.PRIVATE_DELIVERY_CHECKOUT_TIME,
                                    privateCheckoutRequest.selectedSlotTime
                                )
                            )
                            orderAttributeList.add(
                                Storefront.AttributeInput(
                                    AppConstants.PRIVATE_DELIVERY_LANG,
                                    LanguageUtils.getLanguageCode()
                                )
                            )
                            orderAttributeList.add(
                                Storefront.AttributeInput(
                                    AppConstants.PRIVATE_DELIVERY_INVOICE_LANG,
                                    LanguageUtils.getLanguageCode()
                                )
                            )
                        }
                        // With common reservations on, only the first entry of orderNoteAtrr, in
                        // the map's iteration order, becomes an attribute.
                        if (AppConfig.common_reservation_enable && !qualaroOrder.orderNoteAtrr.isNullOrEmpty()) {
                            val entry = qualaroOrder.orderNoteAtrr.entries.iterator().next()
                            orderAttributeList.add(Storefront.AttributeInput(entry.key, entry.value))
                        } else if (qualaroOrder.orderNoteAtrr!!.size > 0) {
                            val entry = qualaroOrder.orderNoteAtrr!!.entries.iterator().next()
                            orderAttributeList.remove(Storefront.AttributeInput(entry.key, entry.value))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        AppLogger.logException(sourceViewName, "createWebCheckout", e)
                    }
                    // Low-code attributes are added last, after every other source, so they sit at
                    // the end of the list.
                    appendOrderAttributes(orderAttributeList)
                    // Attributes are set only when at least one exists, so an empty list leaves
                    // the cart's attributes unset.
                    if (orderAttributeList.size > 0) cartInput.setAttributesInput(Input.value(orderAttributeList))
                } catch (e: Exception) {
                    MyApplicationKt.captureException(e, true)
                    e.printStackTrace()
                    AppLogger.logException(sourceViewName, "createWebCheckout", e)
                }
                // The directive list is given to Storefront.mutation and stays empty unless
                // Markets is on and a country code is available.
                val list = ArrayList<InContextDirective>()
                if (AppConfig.shopifyMarketsEnabled) {
                    // The same country code goes on both the in-context directive and the buyer
                    // identity.
                    val countryCode = AppUtils.getCountryCode()
                    if (countryCode != null) {
                        val inContextDirective = InContextDirective()
                        inContextDirective.country = countryCode
                        list.add(inContextDirective)
                        buyerIdentity.countryCode = countryCode
                        cartInput.buyerIdentity = buyerIdentity
                    }
                }
                // The cart is built and sent by sendCart, after the token refresh when one is needed.
                val sendCart = {
                    val cartCreateMutation = Storefront.mutation(list) { mutation: Storefront.MutationQuery ->
                        addCartCreateMutation(cartInput, mutation)
                    }
                    var razorPayCheckoutID: String? = null
                    if (AppConfig.razorpayEnabled) {
                        // The Razorpay checkout token is handed to the graph client only when
                        // Razorpay is enabled and the token is non-empty; otherwise null is
                        // passed.
                        if (AppConfig.razorPayCheckoutToken.isNotEmpty()) {
                            razorPayCheckoutID = AppConfig.razorPayCheckoutToken
                        }
                    }
                    val graphClient = MyApplicationKt.createGraphClient(razorPayCheckoutID, AppConfig.razorpayEnabled)
                    graphClient.mutateGraph(cartCreateMutation).enqueue(
                        null, // Use `null` for the default callback queue
                        RetryHandler
                            .build( // Or create your own instance of RetryHandler
                                500,
                                TimeUnit.MILLISECONDS,
                                CartCreateRetryConfig,
                            ),
                        CartCreateCallback(isFromBlynk, qualaroOrder, callback, sourceViewName, isFromReservation),
                    )
                }
                // The refreshed token goes on the buyer identity (CustomerTokenSetter) before the
                // cart is sent; when the refresh fails, WebCheckoutErrorLogger logs it and the cart
                // is sent without a token.
                if (refreshToken) {
                    // Either outcome of the refresh calls sendCart, so a failed refresh still
                    // creates the cart, just without a customer token.
                    newCustomerAccountViewModel.refreshAccessToken(
                        { token -> CustomerTokenSetter(buyerIdentity).setToken(token); sendCart() },
                        { error -> WebCheckoutErrorLogger.logError(error, JSONObject().put("errorMessage", error)); sendCart() }
                    )
                } else {
                    // No refresh is pending, so the cart is sent at once with the identity as
                    // built above.
                    sendCart()
                }
            } catch (e: Exception) {
                // Catches failures while building the input; the caller then receives the
                // "generic" error key.
                MyApplicationKt.captureException(e, true)
                AppLogger.logException(sourceViewName, "createWebCheckout", e)
                callback.onError("generic")
                e.printStackTrace()
            }
        }

        // The name the product page's buy-now calls createWebCheckout by.
        fun createOrder(
            isFromBlynk: Boolean, qualaroOrder: Order, isFromPdp: Boolean, isFromOCC: Boolean,
            isFromReservation: Boolean, storeCreditsCoupon: String, newCustomerAccountViewModel: CustomerAccountViewModel,
            callback: ApiCallback<Order>,
        ) = createWebCheckout(
            isFromBlynk, qualaroOrder, isFromPdp, isFromOCC, isFromReservation, storeCreditsCoupon,
            newCustomerAccountViewModel, callback,
        )

        /**
         * Copies only the "_qualaro_flow" value from scriptCustomAttributes into customAttributes,
         * creating that object when it is null. The item is changed in place, so later calls
         * overwrite the same key. If "_qualaro_flow" is absent, get throws and the item is left as
         * it was.
         */
        private fun mergeScriptAttributes(product: CartItem) {
            try {
                // Items with no script attributes are left untouched.
                if (product.scriptCustomAttributes != null) {
                    // A null customAttributes is replaced by a new object holding only
                    // "_qualaro_flow"; an existing object just gains or overwrites that key.
                    if (product.customAttributes == null) {
                        product.customAttributes =
                            JSONObject()
                                .put(
                                    "_qualaro_flow", product
                                        .scriptCustomAttributes.get(
                                            "_qualaro_flow"
                                        )
                                )
                    } else {
                        product.customAttributes.put(
                            "_qualaro_flow", product
                                .scriptCustomAttributes.get(
                                    "_qualaro_flow"
                                )
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Sends cartAttributesUpdate with a blocking OkHttp call, so it must run off the Android
         * main thread. Nothing is returned: GraphQL errors, user errors and parse failures are
         * only logged, and exceptions are only captured.
         */
        fun updateCartAttributes(cartId: String, customAttributes: JSONArray) {
            val responseObject = JSONObject()
            try {
                val client = OkHttpClient()
                val mediaType = "application/json".toMediaType()
                val url = AppConstants.STOREFRONT_API_URL + "/api/2024-10/graphql.json"
                val accessToken = AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN
                // Each element of customAttributes must match the AttributeInput shape the query
                // declares as [AttributeInput!]!.
                val variables = JSONObject().apply {
                    put("cartId", cartId)
                    put("attributes", customAttributes)
                }
                val requestBodyJson = JSONObject().apply {
                    // The escaped dollar signs stop Kotlin string templates, so $cartId and
                    // $attributes reach the server as GraphQL variables bound from "variables".
                    put(
                        "query",
                        "mutation cartAttributesUpdate(\$cartId: ID!, \$attributes: [AttributeInput!]!) {\n  cartAttributesUpdate(cartId: \$cartId, attributes: \$attributes) {\n    cart {\n      id\n      attributes {\n        key\n        value\n      }\n    }\n    userErrors {\n      field\n      message\n    }\n  }\n}",
                    )
                    put("variables", variables)
                }
                val requestBody = requestBodyJson.toString().toRequestBody(mediaType)
                val request = Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-Shopify-Storefront-Access-Token", accessToken!!).build()
                // execute blocks until the server answers or the call fails.
                val response = client.newCall(request).execute()
                val responseBody = response.body?.string()

                responseObject.put("cartId", cartId)
                responseObject.put("customAttributes", customAttributes)
                responseObject.put("body", requestBodyJson)

                responseObject.put("responseBody", responseBody ?: "null")

                // A malformed body is logged under the BLYNK category and handled as if no
                // response arrived. A null body parses to null through Gson, so nothing is logged
                // in that case.
                val jsonResponse: ResponseBodyData? = try {
                    Gson().fromJson(responseBody, ResponseBodyData::class.java)
                } catch (e: Exception) {
                    AppLogger.logError(
                        EventCategory.BLYNK.category,
                        "updateAttributes",
                        e.message.toString()
                    )
                    null
                }

                // Check for errors
                if (jsonResponse != null) {
                    // Top-level GraphQL errors take precedence; the mutation's userErrors are
                    // checked only when there are none.
                    if ((jsonResponse.errors?.isNotEmpty() == true)) {
                        AppLogger.logError(
                            EventCategory.BLYNK.category,
                            "updateAttributes",
                            jsonResponse.errors.toString()
                        )
                    } else if (jsonResponse.data?.cartAttributesUpdate?.userErrors?.isNotEmpty() == true) {
                        AppLogger.logError(
                            EventCategory.BLYNK.category,
                            "updateAttributes",
                            jsonResponse.data?.cartAttributesUpdate?.userErrors.toString()
                        )
                    }
                }
            } catch (e: Exception) {
                MyApplicationKt.captureException(e, true)
            }
        }

        /**
         * Replaces the cart's discount codes with the single coupon; an empty coupon sends an
         * empty code list. Results go to DiscountCodeCallback, and an exception before enqueueing
         * is only captured and never reaches the callback.
         */
        fun applyStoreCreditsCoupon(storeCreditsCoupon: String, cartID: String, callback: ApiCallback<Order>) {
            try {
                val discountList = ArrayList<String>()
                if (storeCreditsCoupon.isNotEmpty()) discountList.add(storeCreditsCoupon)
                val mutationQuery: MutationQuery.() -> Unit = {
                    addDiscountCodesMutation(cartID, discountList, this)
                }
                // Uses the default graph client, unlike createWebCheckout, which may pass a
                // Razorpay checkout id.
                val graphCall = MyApplicationKt.createDefaultGraphClient().mutateGraph(Storefront.mutation(mutationQuery))
                graphCall.enqueue(
                    null, // Use `null` for the default callback queue
                    RetryHandler.build(
                        500,
                        TimeUnit.MILLISECONDS,
                        CartRetryConfig,
                    ), // Or create your own instance of RetryHandler
                    DiscountCodeCallback(callback),
                )
            } catch (e: Exception) {
                MyApplicationKt.captureException(e, true)
            }
        }

        private fun addDiscountCodesMutation(cartID: String, couponCodes: List<String>, mutation: MutationQuery) {
            // cartDiscountCodesUpdate takes the cart ID and the code list; the payload lambda
            // selects the response fields.
            mutation.cartDiscountCodesUpdate(ID(cartID), { arguments: MutationQuery.CartDiscountCodesUpdateArguments -> setDiscountCodesArgument(couponCodes, arguments) }) { payload: CartDiscountCodesUpdatePayloadQuery ->
                addDiscountUpdatePayloadFields(
                    payload,
                )
            }
        }

        private fun setDiscountCodesArgument(couponCodes: List<String>, arguments: MutationQuery.CartDiscountCodesUpdateArguments) {
            arguments.discountCodes(couponCodes)
        }

        private fun addDiscountUpdatePayloadFields(payload: CartDiscountCodesUpdatePayloadQuery) {
            // The response asks for the cart's checkoutUrl and discount codes, plus each user
            // error's message, field and code.
            payload.cart { build ->
                addCheckoutUrlField(
                    build,
                )
            }.userErrors { build -> addUserErrorCodeFields(build) }
        }

        private fun addCheckoutUrlField(build: CartQuery) {
            // Each discount code comes back with its code and its applicable flag.
            build.checkoutUrl().discountCodes { code -> code.code().applicable() }
        }

        private fun addUserErrorCodeFields(build: CartUserErrorQuery) {
            build.message().field().code()
        }

        /**
         * Logs the error, then turns it into one message for the callback. Cancelled and network
         * errors give "Connection lost"; HTTP errors give their own message only when
         * AppUtils.shouldShowErrorMessage allows it, otherwise "Connection lost"; parse errors,
         * other types and any exception while handling give "generic".
         */
        fun handleGraphError(error: GraphError, callback: ApiCallback<Order>, pageName: String, apiName: String) {
            try {
                AppLogger.logGraphError(pageName, apiName, (error))
                when (error) {
                    is GraphError.CallCanceledError -> {
                        callback.onError("Connection lost")
                    }

                    is GraphError.HttpError -> {
                        if (AppUtils.shouldShowErrorMessage(error)) {
                            callback.onError(error.message)
                        } else {
                            callback.onError("Connection lost")
                        }
                    }

                    is GraphError.NetworkError -> {
                        callback.onError("Connection lost")
                    }

                    is GraphError.ParseError -> {
                        callback.onError("generic")
                    }

                    else -> callback.onError("generic")
                }
            } catch (e: Exception) {
                callback.onError("generic")
            }
        }

        @Suppress("SameParameterValue")
        fun trackCheckoutEvent(result: GraphCallResult<out Mutation>, qualaroOrder: Order, isUpdateCheckout: Boolean, source: CheckoutSource, checkoutStatusEnum: CheckoutStatus) {
            try {
                if (AppConfig.trackEvents) {
                    val instance = CheckoutEventTracker()
                    if (isUpdateCheckout) {
                        instance.trackCheckoutUpdated(result, qualaroOrder, source, checkoutStatusEnum)
                    } else {
                        instance.trackCheckoutCreated(result, qualaroOrder, source, checkoutStatusEnum)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun addCartCreateMutation(createCartInput: Storefront.CartInput, rootQuery: MutationQuery) {
            // Puts the CartInput in as the cartCreate argument and selects the cart fields plus
            // each user error's field and message.
            rootQuery.cartCreate({ cartCreateArguments: MutationQuery.CartCreateArguments ->
                setCartInput(
                    createCartInput,
                    cartCreateArguments,
                )
            }) { payload: CartCreatePayloadQuery ->
                addCartCreatePayloadFields(payload)
            }
        }

        private fun setCartInput(createCartInput: Storefront.CartInput, cartCreateArguments: MutationQuery.CartCreateArguments) {
            cartCreateArguments.input(createCartInput)
        }

        private fun addCartCreatePayloadFields(payload: CartCreatePayloadQuery) {
            payload.cart { cart: CartQuery ->
                addCartFields(
                    cart,
                )
            }.userErrors { userError: CartUserErrorQuery ->
                addErrorFields(
                    userError,
                )
            }
        }

        private fun addCartFields(cart: CartQuery) {
            // The created cart returns its note, checkoutUrl, totalQuantity, subtotal, total and
            // checkout-charge amounts, up to 250 lines, discount allocation amounts and
            // attributes.
            cart.note().checkoutUrl().totalQuantity()
                .cost { cost: CartCostQuery ->
                    addCartCostAmounts(
                        cost,
                    )
                }
                .lines({ aliasedArguments: CartQuery.LinesArguments ->
                    limitLinesFirst(
                        aliasedArguments,
                    )
                }
                ) { connection: BaseCartLineConnectionQuery ->
                    addCartLineConnectionFields(
                        connection,
                    )
                }
                .discountAllocations { allocation: CartDiscountAllocationQuery ->
                    addDiscountAllocationFields(
                        allocation,
                    )
                }
                .attributes { attribute -> addCartAttributeFields(attribute) }
        }

        private fun addCartLineConnectionFields(connection: BaseCartLineConnectionQuery) {
            // Lines are read through edges then node, the only connection path selected here.
            connection.edges { edge: BaseCartLineEdgeQuery ->
                addCartLineEdgeFields(
                    edge,
                )
            }
        }

        private fun addCartLineEdgeFields(edge: BaseCartLineEdgeQuery) {
            edge.node { node: BaseCartLineQuery ->
                addCartLineFields(
                    node,
                )
            }
        }

        private fun addProductTitle(build: ProductQuery) {
            build.title()
        }

        private fun addCartLineFields(node: BaseCartLineQuery) {
            // For a created cart each line returns id, quantity and only the variant's title.
            node.id().quantity().merchandise { mer: MerchandiseQuery ->
                addLineMerchandiseFields(
                    mer,
                )
            }
        }

        private fun addMerchandiseFields(mer: MerchandiseQuery) {
            // Only ProductVariant merchandise gets fields; other merchandise types come back
            // without them.
            mer.onProductVariant { variant: ProductVariantQuery ->
                addVariantFields(
                    variant,
                )
            }
        }

        private fun addLineMerchandiseFields(mer: MerchandiseQuery) {
            // The cart-create response asks only for the variant title, unlike the richer variant
            // fields used by the add, fetch and remove responses.
            mer.onProductVariant { variant: ProductVariantQuery ->
                addVariantTitle(
                    variant,
                )
            }
        }

        private fun addImageUrl(url: ImageQuery) {
            url.url()
        }

        private fun addVariantFields(variant: ProductVariantQuery) {
            // Used by the lines-add response: variant title, product title, image URL and price.
            variant.title().product { prod: ProductQuery ->
                addProductFields(
                    prod,
                )
            }.image { url: ImageQuery ->
                addVariantImageFields(
                    url,
                )
            }.price { price: MoneyV2Query ->
                addPriceFields(
                    price,
                )
            }
        }

        private fun addVariantTitle(variant: ProductVariantQuery) {
            variant.title()
        }

        private fun addProductFields(prod: ProductQuery) {
            prod.title()
        }

        private fun addVariantImageFields(url: ImageQuery) {
            url.url()
        }

        private fun addPriceFields(price: MoneyV2Query) {
            // Price comes back as amount and currency code; the other money helpers select the
            // same pair for different fields.
            price.amount().currencyCode()
        }

        private fun addDiscountedAmountFields(discountedAmount: MoneyV2Query) {
            discountedAmount.amount().currencyCode()
        }

        private fun addMoneyFields(money: MoneyV2Query) {
            money.amount().currencyCode()
        }

        private fun addCartAttributeFields(attribute: AttributeQuery) {
            attribute.key().value()
        }

        private fun addCartCostAmounts(cost: CartCostQuery) {
            // Three money fields are requested, each with amount and currency code.
            cost.subtotalAmount { sub: MoneyV2Query ->
                addSubtotalFields(
                    sub,
                )
            }.totalAmount { total: MoneyV2Query ->
                addCartTotalFields(
                    total,
                )
            }.checkoutChargeAmount { amount: MoneyV2Query ->
                addCheckoutChargeFields(
                    amount,
                )
            }
        }

        private fun addLineTotalFields(total: MoneyV2Query) {
            total.amount().currencyCode()
        }

        private fun addSubtotalFields(sub: MoneyV2Query) {
            sub.amount().currencyCode()
        }

        private fun addCartTotalFields(total: MoneyV2Query) {
            total.amount().currencyCode()
        }

        private fun addCheckoutChargeFields(amount: MoneyV2Query) {
            amount.amount().currencyCode()
        }

        private fun addDiscountAllocationFields(allocation: CartDiscountAllocationQuery) {
            // Only each allocation's discounted amount is requested.
            allocation.discountedAmount { money: MoneyV2Query ->
                addDiscountedAmountFields(
                    money,
                )
            }
        }

        private fun limitLinesFirst(aliasedArguments: CartQuery.LinesArguments) {
            // At most the first 250 lines are returned; a cart with more lines comes back partial.
            aliasedArguments.first(250)
        }

        /**
         * Public entry point that stores a created cart through storeCartCreateResult.
         */
        fun storeCartResult(qualaroOrder: Order?, cartCreate: Cart?) = storeCartCreateResult(qualaroOrder, cartCreate)

        private fun storeCartCreateResult(qualaroOrder: Order?, cartCreate: Cart?) {
            // A null cart stores nothing. Otherwise AppConfig's current order takes the cart id,
            // checkout URL and total, and its customAttributes are replaced by the order's, or by
            // null when the order is null.
            if (cartCreate != null) {
                AppConfig.getBlynkCurrentOrder().setBlynkCheckoutID(cartCreate.id.toString())
                AppConfig.getBlynkCurrentOrder().blynkShopifyCheckoutURL = cartCreate.checkoutUrl
                // The total's amount text becomes a Float, so "19.99" gives 19.99f; a missing cost
                // or amount leaves totalPrice null.
                AppConfig.getBlynkCurrentOrder().totalPrice = cartCreate.cost?.totalAmount?.amount?.toFloat()
                if (AppConfig.shopifyMarketsEnabled) {
                    // With Markets on, the currency code's enum name, such as "EUR", becomes the
                    // global price format.
                    AppConfig.marketPriceFormat = cartCreate.cost?.totalAmount?.currencyCode?.name
                }
                AppConfig.getBlynkCurrentOrder().customAttributes = qualaroOrder?.customAttributes
                // Persisting to DataStore runs after the in-memory updates, so if it fails those
                // updates still stand.
                try {
                    val cartCreateId = cartCreate.id.toString()
                    DataStore.putStringData("BLYNK_CHECKOUT_ID", cartCreateId)
                    DataStore.putStringData("BLYNK_CHECKOUT_URL", cartCreate.checkoutUrl.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        private fun addErrorFields(userError: CartUserErrorQuery) {
            userError.field().message()
        }

        /**
         * Queries one cart by id and enqueues CheckoutCartCallback with the items and flags the
         * caller passes. An exception before enqueueing goes to the callback as its message text.
         */
        fun fetchCart(
            isFromReservation: Boolean, orderedItems: List<CartItem>,
            cartId: String, callback: ApiCallback<Cart>,
        ) {
            try {
                val queryMutation: QueryRootQuery.() -> Unit = { addCartQuery(cartId, this) }
                val graphCall = MyApplicationKt.createDefaultGraphClient().queryGraph(Storefront.query(queryMutation))
                graphCall.enqueue(
                    null, // Use `null` for the default callback queue
                    RetryHandler.build(
                        500,
                        TimeUnit.MILLISECONDS,
                        QueryRetryConfig,
                    ), // Or create your own instance of RetryHandler
                    CheckoutCartCallback(callback, orderedItems, cartId, isFromReservation),
                )
            } catch (e: Exception) {
                callback.onError(e.message.toString())
                MyApplicationKt.captureException(e, true)
            }
        }

        private fun addCartQuery(cartId: String, mutation: QueryRootQuery) {
            // Selects a single cart by ID from the query root.
            mutation.cart(ID(cartId)) { acart ->
                addCartDetailFields(
                    acart,
                )
            }
        }

        private fun addCartDetailFields(aCart: CartQuery) {
            // A fetched cart returns up to 250 lines, its attributes, checkoutUrl and total
            // amount.
            aCart.lines(
                { aliasedArguments: CartQuery.LinesArguments ->
                    limitCartLines(
                        aliasedArguments,
                    )
                },
            ) { connection: BaseCartLineConnectionQuery ->
                addCartLinesEdges(
                    connection,
                )
            }.attributes { attribute ->
                addCartAttributesDetails(
                    attribute,
                )
            }
                .checkoutUrl().cost { cost: CartCostQuery ->
                    addCartTotalDetails(
                        cost,
                    )
                }
        }

        private fun addCartTotalDetails(cost: CartCostQuery) {
            // Only the total is requested here, not the subtotal or checkout charge.
            cost.totalAmount { price: MoneyV2Query ->
                addTotalMoneyFields(
                    price,
                )
            }
        }

        private fun limitCartLines(aliasedArguments: CartQuery.LinesArguments) {
            aliasedArguments.first(250)
        }

        private fun addCartLinesEdges(connection: BaseCartLineConnectionQuery) {
            connection.edges { edge: BaseCartLineEdgeQuery ->
                addCartLineNode(
                    edge,
                )
            }
        }

        private fun addCartLineNode(edge: BaseCartLineEdgeQuery) {
            edge.node { node: BaseCartLineQuery ->
                addCartLineDetails(
                    node,
                )
            }
        }

        private fun addCartLineDetails(node: BaseCartLineQuery) {
            // Each fetched line returns id, quantity and variant merchandise.
            node.id().quantity().merchandise { mer: MerchandiseQuery ->
                addLineVariantFields(
                    mer,
                )
            }
        }

        private fun addLineVariantFields(mer: MerchandiseQuery) {
            mer.onProductVariant { variant: ProductVariantQuery ->
                addVariantDetails(
                    variant,
                )
            }
        }

        private fun addVariantDetails(variant: ProductVariantQuery) {
            // The fetched variant returns title, product title, image URL and price as amount with
            // currency code.
            variant.title().product { prod: ProductQuery ->
                addVariantProductTitle(
                    prod,
                )
            }.image { url: ImageQuery ->
                addVariantImageUrl(
                    url,
                )
            }.price { price: MoneyV2Query ->
                addLineTotalFields(
                    price,
                )
            }
        }

        private fun addVariantProductTitle(prod: ProductQuery) {
            prod.title()
        }

        private fun addVariantImageUrl(url: ImageQuery) {
            url.url()
        }

        private fun addCartAttributesDetails(attribute: AttributeQuery) {
            // Attributes come back as key and value pairs.
            attribute.key().value()
        }

        private fun addTotalMoneyFields(price: MoneyV2Query) {
            price.amount().currencyCode()
        }

        /**
         * Adds the items as new lines to an existing cart with cartLinesAdd. Each line is built
         * the same way as in createWebCheckout: script attribute merge unless reserved, attribute
         * extraction, then dropping empty values.
         */
        fun addCartLines(
            isFromReservation: Boolean, orderedItems: List<CartItem>,
            cartId: String, callback: ApiCallback<Cart>,
        ) {
            val lineItems = ArrayList<CartLineInput>()
            for (cartProduct in orderedItems) {
                var extractedCustomAttributes = ArrayList<Storefront.AttributeInput>()
                try {
                    // Merging and extraction change the CartItem itself, so calling this again on
                    // the same items sees the renamed and merged keys.
                    if (!isFromReservation) mergeScriptAttributes(cartProduct)
                    if (cartProduct.customAttributes != null) {
                        appendCustomAttributes(extractedCustomAttributes, cartProduct)
                    }
                } catch (e: Exception) {
                    MyApplicationKt.captureException(e, true)
                    e.printStackTrace()
                }
                // The variant GID is formed the same way as in createWebCheckout.
                val variantId = "gid://shopify/ProductVariant/" + CartUtils.extractVariantId(cartProduct.optionString)
                val cartInputLine = CartLineInput(ID(variantId))
                val finalCustomAttributeList = ArrayList<Storefront.AttributeInput>()
                for (attr in extractedCustomAttributes) {
                    // Keeps only attributes whose value is non-null and non-empty.
                    if (attr.value != null && attr.value.isNotEmpty()) finalCustomAttributeList.add(attr)
                }
                val cartLine = cartInputLine.setQuantity(cartProduct.quantity).setMerchandiseId(
                    ID(
                        variantId,
                    ),
                ).setAttributes(finalCustomAttributeList)
                lineItems.add(cartLine)
            }
            // The builder captures the finished line list; the request is built and sent only once
            // enqueue runs it.
            val mutationQuery: MutationQuery.() -> Unit = {
                addCartLinesMutation(
                    cartId,
                    lineItems,
                    this,
                )
            }
            val graphCall = MyApplicationKt.createDefaultGraphClient().mutateGraph(Storefront.mutation(mutationQuery))
            // Results go to CartLinesAddCallback; no catch surrounds this call.
            graphCall.enqueue(
                null, // Use `null` for the default callback queue
                RetryHandler.build(
                    500,
                    TimeUnit.MILLISECONDS,
                    MutationRetryConfig,
                ), // Or create your own instance of RetryHandler
                CartLinesAddCallback(callback, isFromReservation),
            )
        }

        private fun addCartLinesMutation(cartId: String, lineItems: List<CartLineInput>, mutation: MutationQuery) {
            // Sends the cart ID and new line inputs; the payload lambda picks the response fields.
            mutation.cartLinesAdd(ID(cartId), lineItems) { payload: CartLinesAddPayloadQuery ->
                addCartLinesAddPayloadFields(payload)
            }
        }

        private fun addCartLinesAddPayloadFields(payload: CartLinesAddPayloadQuery) {
            // The response gives the updated cart's checkoutUrl and lines plus each user error's
            // field and message.
            payload.cart { cart: CartQuery ->
                addCartLinesAddCartFields(cart)
            }.userErrors { build -> addLinesAddErrorFields(build) }
        }

        private fun addCartLinesAddCartFields(cart: CartQuery) {
            // Lines are capped at 250 and read through edges, node and variant merchandise.
            cart.checkoutUrl().lines({
                    aliasedArguments: CartQuery.LinesArguments ->
                limitLinesCount(
                    aliasedArguments,
                )
            },
            ) { connection: BaseCartLineConnectionQuery ->
                addLinesEdgesFields(
                    connection,
                )
            }
        }

        private fun addLinesEdgesFields(connection: BaseCartLineConnectionQuery) {
            connection.edges { edge: BaseCartLineEdgeQuery ->
                addLinesEdgeNode(
                    edge,
                )
            }
        }

        private fun addLinesEdgeNode(edge: BaseCartLineEdgeQuery) {
            edge.node { node: BaseCartLineQuery ->
                addLinesNodeFields(
                    node,
                )
            }
        }

        private fun addLinesNodeFields(node: BaseCartLineQuery) {
            // Each returned line gives id, quantity and the richer variant fields.
            node.id().quantity().merchandise { mer: MerchandiseQuery ->
                addMerchandiseFields(
                    mer,
                )
            }
        }

        private fun limitLinesCount(aliasedArguments: CartQuery.LinesArguments) {
            aliasedArguments.first(250)
        }

        private fun addLinesAddErrorFields(userError: CartUserErrorQuery) {
            userError.field().message()
        }

        /**
         * Public entry point for removeCartLines. The IDs are cart line IDs, as cartLinesRemove
         * expects, not variant IDs.
         */
        fun removeCartLinesFrom(existingProductsRemove: List<ID>, cartId: String, callback: ApiCallback<Cart>, isFromReservation: Boolean) =
            removeCartLines(existingProductsRemove, cartId, callback, isFromReservation)

        @Suppress("SameParameterValue")
        private fun removeCartLines(existingProductsRemove: List<ID>, cartId: String, callback: ApiCallback<Cart>, isFromReservation: Boolean) {
            // Removes the given lines from the cart and passes the result to RemoveLinesCallback.
            val mutationQuery: MutationQuery.() -> Unit = {
                addCartLinesRemoveMutation(
                    cartId,
                    existingProductsRemove,
                    this,
                )
            }
            val graphCall = MyApplicationKt.createDefaultGraphClient().mutateGraph(Storefront.mutation(mutationQuery))
            graphCall.enqueue(
                null, // Use `null` for the default callback queue
                RetryHandler.build(
                    500,
                    TimeUnit.MILLISECONDS,
                    RemoveLinesRetryConfig,
                ), // Or create your own instance of RetryHandler
                RemoveLinesCallback(callback, isFromReservation),
            )
        }

        private fun addCartLinesRemoveMutation(cartId: String, existingProductsRemove: List<ID>, mutation: MutationQuery) {
            // Sends the cart ID and the line IDs to remove; the payload lambda selects the
            // response.
            mutation.cartLinesRemove(
                ID(cartId),
                existingProductsRemove,
            ) { payload: CartLinesRemovePayloadQuery ->
                addCartLinesRemovePayloadFields(
                    payload,
                )
            }
        }

        private fun addCartLinesRemovePayloadFields(payload: CartLinesRemovePayloadQuery) {
            // The response gives the cart after removal plus each user error's field and message.
            payload.cart { cart: CartQuery ->
                addRemovedCartFields(
                    cart,
                )
            }.userErrors {
                    userError: CartUserErrorQuery ->
                addUserErrorFields(
                    userError,
                )
            }
        }

        private fun addUserErrorFields(userError: CartUserErrorQuery) {
            userError.field().message()
        }

        private fun addRemovedCartFields(cart: CartQuery) {
            // After removal the cart returns up to 250 lines, its attributes, checkoutUrl and
            // total amount.
            cart.checkoutUrl().lines(
                { aliasedArguments: CartQuery.LinesArguments ->
                    limitRemovedLines(
                        aliasedArguments,
                    )
                },
            ) { connection: BaseCartLineConnectionQuery ->
                addRemovedLinesEdges(
                    connection,
                )
            }.attributes {
                    attribute -> addAttributeFields(attribute)
            }
                .checkoutUrl().cost { build -> addCartCostFields(build) }
        }

        private fun addCartCostFields(build: CartCostQuery) {
            // Only the total amount with currency code is requested.
            build.totalAmount { build -> addTotalAmountFields(build) }
        }

        private fun addTotalAmountFields(build: MoneyV2Query) {
            build.amount().currencyCode()
        }

        private fun addAttributeFields(attribute: AttributeQuery) {
            attribute.key().value()
        }

        private fun addRemovedLinesEdges(connection: BaseCartLineConnectionQuery) {
            connection.edges { edge: BaseCartLineEdgeQuery -> addRemovedEdgeNode(edge) }
        }

        private fun addRemovedEdgeNode(edge: BaseCartLineEdgeQuery) {
            edge.node {
                    node: BaseCartLineQuery ->
                addRemovedLineDetails(
                    node,
                )
            }
        }

        private fun addRemovedLineDetails(node: BaseCartLineQuery) {
            // Each remaining line gives id, quantity and its variant.
            node.id().quantity().merchandise { mer: MerchandiseQuery -> addRemovedLineMerchandise(mer) }
        }

        private fun addRemovedLineMerchandise(mer: MerchandiseQuery) {
            mer.onProductVariant { variant: ProductVariantQuery ->
                addRemovedVariantFields(
                    variant,
                )
            }
        }

        private fun addRemovedVariantFields(variant: ProductVariantQuery) {
            // Variant title, product title, image URL and price are requested for each remaining
            // line.
            variant.title().product { prod: ProductQuery ->
                addProductTitle(
                    prod,
                )
            }.image { url: ImageQuery ->
                addImageUrl(
                    url,
                )
            }.price { price: MoneyV2Query ->
                addMoneyFields(
                    price,
                )
            }
        }

        private fun limitRemovedLines(aliasedArguments: CartQuery.LinesArguments) {
            aliasedArguments.first(250)
        }

        /**
         * Appends one attribute per entry of LowCodeStyler's order attribute map, reading the map
         * again at each step.
         */
        private fun appendOrderAttributes(customOrderAttributeList: ArrayList<Storefront.AttributeInput>) {
            try { // adds the order attributes kept by the low-code module
                if (LowCodeStyler.getOrderAttributes().size > 0) {
                    for (key in LowCodeStyler.getOrderAttributes().keys) {
                        // A non-String value makes the cast throw; the exception is printed, and
                        // entries added before it stay in the list.
                        val value = LowCodeStyler.getOrderAttributes()[key] as String?
                        customOrderAttributeList.add(Storefront.AttributeInput(key, value))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Builds line attributes from the item's customAttributes JSON. This mutates the CartItem:
         * a key "image" is renamed to "_image" and stays renamed for later calls. An empty
         * customAttributes (whose names() is null) adds no attributes.
         */
        private fun appendCustomAttributes(customAttributeList: ArrayList<Storefront.AttributeInput>, cartProduct: CartItem) {
            // The key count is taken once. An "image" key is renamed in the first pass, before any
            // key is read, so every pass indexes the same names list; for example
            // {"image":"a.png","size":"M"} yields attributes for both size and _image.
            val length = cartProduct.customAttributes.names()?.length() ?: 0
            for (i in 0 until length) {
                if (cartProduct.customAttributes.has("image")) {
                    // send the image under '_image' instead of 'image'
                    val img = cartProduct.customAttributes.getString("image")
                    cartProduct.customAttributes.remove("image")
                    cartProduct.customAttributes.put("_image", img)
                }
                val key = cartProduct.customAttributes.names()?.get(i).toString()

                // The listed internal keys are never sent. "campaign_id" is sent as
                // "_campaign_id", and every other key keeps its name and its getString value.
                when (key) {
                    "image_key_name", "vjr_hidden_products", "vjr_hidden_product", "isBoxProduct", "isRoute" -> {
                        continue
                    }

                    "campaign_id" -> {
                        customAttributeList.add(
                            Storefront.AttributeInput(
                                "_$key",
                                cartProduct.customAttributes.getString(key),
                            ),
                        )
                        continue
                    }

                    else -> {
                        customAttributeList.add(
                            Storefront.AttributeInput(
                                key,
                                cartProduct.customAttributes.getString(key),
                            ),
                        )
                    }
                }
            }
        }
    }
}
