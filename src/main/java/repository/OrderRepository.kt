/*
 * Both calls identify the customer by the current user's e-mail together with the build's app id.
 */
package repository

import com.qualaro.model.AppConstants
import com.qualaro.model.Order
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.data.model.response.QrCodeResponse
import helpers.ApiCall
import network.BackendApi

/** The signed-in customer's orders and QR code on the back end. */
class OrderRepository(private val api: BackendApi) {

    fun getOrders(): ApiCall<List<Order>> = ApiCall { api.orders(AppConstants.APP_ID, customerEmail()) }

    fun getQrCode(): ApiCall<QrCodeResponse> = ApiCall { api.qrCode(AppConstants.APP_ID, customerEmail()) }

    /**
     * With no signed-in user this is an empty string, and the request is still sent.
     */
    private fun customerEmail() = UserSession.getCurrentUser()?.email.orEmpty()
}
