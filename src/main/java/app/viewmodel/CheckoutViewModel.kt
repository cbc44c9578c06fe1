/*
 * Turns an Order into a checkout request for one of two payment flows and reports the outcome
 * through a callback interface. Each start method picks an analytics category from fromPDP, checks
 * the network, maps the order's items into request line items and sends the request through
 * CheckoutRepository. It hands d an error lambda that logs through AppLogger before forwarding,
 * and a success lambda that passes on both the response and the request that was sent. Any
 * exception thrown while building or sending is logged under the same category and also reported
 * to the interface's onError.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel

import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.Order
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.appInstance
import events.EventCategory
import app.helpers.AppLogger
import repository.CheckoutRepository
import request.RazorpayLineItem
import request.RazorpayOrderRequest
import request.ShopFloCheckoutRequest
import request.ShopFloDiscount
import request.ShopFloLineItem
import request.ShopFloLinePrice
import request.ShopFloPriceDiscount
import request.ShopFloTax

class CheckoutViewModel(private val repository: CheckoutRepository) : ViewModel() {

    fun startRazorpayCheckout(
        order: Order,
        fromPDP: Boolean,
        razorpayOccInterface: RazorpayOccInterface
    ) {
        // Computed before the try so the catch block can log under the same category.
        val category = (if (fromPDP) EventCategory.PRODUCT_DETAIL else EventCategory.CART).value

        try {
            // The URL ends in "?" with no query; the app id goes to the repository as a separate
            // argument.
            val url = AppConstants.BASE_API_URL + "/v1/razorpay/checkout?"
            val razorpayLineItems = ArrayList<RazorpayLineItem>()
            if (appInstance.isNetworkAvailable()) {

                for (item in order.orderedItems) {
                    val lineItem = RazorpayLineItem()
                    lineItem.name = item.name
                    // The variant id comes from getOptionString(), and the price is the selling
                    // price, not the original unit price.
                    lineItem.variantId = item.getOptionString()
                    lineItem.price = item.sellingPrice
                    lineItem.quantity = item.quantity
                    razorpayLineItems.add(lineItem)
                }

                // order.totalPrice is passed twice. Name, phone and email fall back to an empty
                // string when getCurrentUser() returns null, so the request is still sent.
                val razorpayOrderRequest = RazorpayOrderRequest(
                    order.totalPrice,
                    order.checkoutID,
                    UserSession.getCurrentUser()?.name ?: "",
                    AppConfig.isoCurrencyCode,
                    UserSession.getCurrentUser()?.phoneNumber ?: "",
                    razorpayLineItems, order.totalPrice,
                    UserSession.getCurrentUser()?.email ?: ""
                )

                repository.createRazorpayOrder(url, AppConstants.APP_ID, razorpayOrderRequest)
                    .d(
                        { error ->
                            AppLogger.logError(category, url, error)
                            razorpayOccInterface.onError(error)
                        },
                        { response ->
                            razorpayOccInterface.onSuccess(response, razorpayOrderRequest)
                        }
                    )
            } else razorpayOccInterface.onError(Throwable("NO INTERNET CONNECTION"))
        } catch (e: Exception) {
            e.printStackTrace()
            // The catch logs the path alone, without the base URL used on the error callback.
            AppLogger.logError(category, "/v1/razorpay/checkout?", e)
            razorpayOccInterface.onError(e)
        }
    }

    fun startShopFloCheckout(
        order: Order,
        fromPDP: Boolean,
        shopFloOCCInterface: ShopFloOccInterface
    ) {
        val category = (if (fromPDP) EventCategory.PRODUCT_DETAIL else EventCategory.CART).value

        try {
            if (appInstance.isNetworkAvailable()) {
                val shopFloLineItems = ArrayList<ShopFloLineItem>()

                for (item in order.orderedItems) {

                    val lineItem = ShopFloLineItem()
                    lineItem.name = item.getName()
                    lineItem.id = item.getOptionString()
                    // Free units are split off: quantity 3 with freeQuantity 1 gives a paid line
                    // of quantity 2 here and one free line below.
                    lineItem.quantity = item.quantity - item.freeQuantity.toInt()
                    val imagesList = arrayListOf<String>()
                    imagesList.add(item.imageUrl)
                    lineItem.images = imagesList
                    // Total and subTotal both carry the original unit price; any reduction travels
                    // as a discount entry.
                    val shopFloLinePrice = ShopFloLinePrice()
                    shopFloLinePrice.total = item.original_unit_price.toString()
                    shopFloLinePrice.subTotal = item.original_unit_price.toString()


                    if (item.freeQuantity.toInt() > 0) {
                        // Each free unit is sent as its own line item
                        for (i in 0 until item.freeQuantity.toInt()) {
                            // A free line carries the full unit price plus a discount equal to it,
                            // so at original_unit_price 100.0 it is sent with total "100.0" and
                            // discount "100.0". Its tax is fixed at "00.00", not included.
                            val freeItem = ShopFloLineItem(
                                id = item.optionString,
                                quantity = 1,
                                name = item.name,
                                images = imagesList,
                                linePrice = ShopFloLinePrice(
                                    total = item.original_unit_price.toString(),
                                    subTotal = item.original_unit_price.toString(),
                                    tax = ShopFloTax(amount = "00.00", included = false)
                                )
                            )
                            // A zero unit price leaves the free line with no discount list.
                            if (item.original_unit_price > 0f) {
                                freeItem.linePrice?.discounts = arrayListOf(
                                    ShopFloPriceDiscount(
                                        "Cart_discount",
                                        item.original_unit_price.toString()
                                    )
                                )
                                lineItem.linePrice = shopFloLinePrice
                            }
                            shopFloLineItems.add(freeItem)
                        }
                    } else {
                        // Without free units, a line is discounted only when the original price
                        // exceeds the selling price: 100.0 against 80 gives discount "20.0".
                        if (item.original_unit_price > item.sellingPrice.toFloat()) {
                            val discount: Float = item.original_unit_price - item.sellingPrice.toFloat()
                            if (discount > 0) {
                                shopFloLinePrice.discounts = arrayListOf(
                                    ShopFloPriceDiscount(
                                        "Cart_discount",
                                        discount.toString()
                                    )
                                )
                            }
                            lineItem.linePrice = shopFloLinePrice
                        }
                    }


                    // Paid units remain only when quantity exceeds freeQuantity; if every unit is
                    // free, the paid line is never added. The discount is worked out here too, so
                    // items that also have free units get their paid-unit discount.
                    if (item.quantity > item.freeQuantity.toInt()) {
                        if (item.original_unit_price > item.sellingPrice.toFloat()) {
                            val discount: Float = item.original_unit_price - item.sellingPrice.toFloat()
                            if (discount > 0) {
                                shopFloLinePrice.discounts = arrayListOf(
                                    ShopFloPriceDiscount(
                                        "Cart_discount",
                                        discount.toString()
                                    )
                                )
                            }
                        }
                        // linePrice is attached even when no discount applies, so every paid line
                        // carries a price.
                        lineItem.linePrice = shopFloLinePrice
                        shopFloLineItems.add(lineItem)
                    }
                    // Each paid price gets a zero tax marked not included, the same as the free
                    // lines; this happens after the line was added to the list.
                    val tax = ShopFloTax()
                    tax.amount = "00.00"
                    tax.included = false
                    shopFloLinePrice.tax = tax
                }


                // One discount entry with fixed values is sent with every request, whatever the
                // order contains.
                val discount = arrayListOf(
                    ShopFloDiscount(
                        "discount",
                        "Cart_discount",
                        "test",
                        "00"
                    )
                )
                val shopFloCheckoutRequest =
                    ShopFloCheckoutRequest(lineItems = shopFloLineItems, discounts = discount)
                // This call takes no URL; the path logged on failure is a fixed string.
                repository.createShopFloCheckout(shopFloCheckoutRequest)
                    .d(
                        { error ->
                            AppLogger.logError(category, "/api/shop-flo-checkoutv2", error)
                            shopFloOCCInterface.onError(error)
                        },
                        { response ->
                            shopFloOCCInterface.onSuccess(response, shopFloCheckoutRequest)
                        }
                    )


            } else
                shopFloOCCInterface.onError(Throwable("NO INTERNET CONNECTION"))

        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.logError(category, "/api/shop-flo-checkoutv2", e)
            shopFloOCCInterface.onError(e)
        }

    }

}
