/*
 * Starts password recovery for an email through the shared ShopifyAuth.instance after a
 * connectivity check, passing back either the mutation's GraphResponse or a failure message
 * string.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.account.ShopifyAuth
import com.shopify.buy3.GraphResponse
import com.shopify.buy3.Storefront
import com.qualaro.robin.kotlin.MyApplicationKt

class PasswordResetViewModel : ViewModel() {

    fun resetPassword(
        email: String,
        onResetPasswordCallSuccess: (GraphResponse<Storefront.Mutation>) -> Unit,
        onResetPasswordCallFailure: (String) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            ShopifyAuth.instance.recoverPassword(email,
                { onResetPasswordCallSuccess(it) },
                { onResetPasswordCallFailure(it) })
        } else {
            // The failure callback takes a String, so the Throwable is converted with toString,
            // which yields "java.lang.Throwable: NO INTERNET CONNECTION".
            onResetPasswordCallFailure(Throwable("NO INTERNET CONNECTION").toString())
        }
    }
}
