package app.helpers

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.product.ApiCallback
import org.json.JSONObject

/**
 * Result of a one-click checkout request: the back end answers with the checkout's url, which
 * opens in the browser; a failure is reported with the screen, the endpoint and the request.
 */
class OneClickCallback(
    private val context: Context,
    private val source: String,
    private val endPoint: String,
    private val request: JSONObject
) : ApiCallback<String> {

    override fun onSuccess(response: String) {
        try {
            val checkoutUrl = JSONObject(response).getString("checkout_url")
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(checkoutUrl))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            MinMaxifyHelper.logError(source, endPoint, e)
        }
    }

    override fun onFailure(error: String) {
        MinMaxifyHelper.logError(source, endPoint, Exception("$error; request: $request"))
    }
}
