/*
 * Deletes a customer address in two ways and reports the outcome through caller-supplied callbacks
 * rather than return values. deleteAddress builds and posts a GraphQL customerAddressDelete
 * mutation itself with OkHttp. removeAddress checks connectivity and then hands the id to a shared
 * auth instance.
 */
package app.viewmodel

import app.account.ShopifyAuth
import analytics.EventCategory
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.MyApplicationKt
import app.helpers.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import repository.AddressRepository

class AddressViewModel(private val repository: AddressRepository) : ViewModel() {
    fun deleteAddress(
        token: String,
        addressId: String,
        onDeletedAddressSuccess: (String) -> Unit,
        onDeletedAddressFailure: (String) -> Unit
    ) {
        // The outer try covers only building the request, such as a malformed API URL rejected by
        // Request.Builder.url. Errors from the network call happen later inside the coroutine and
        // are caught by the inner try instead.
        try {
            val client = OkHttpClient()
            val mediaType = "application/json".toMediaType()
            // The id is sent as a GraphQL variable bound to $addressId rather than spliced into
            // the query text; the backslashes in the query string stop Kotlin from treating
            // $addressId as a string template.
            val variables = mapOf("addressId" to addressId)

            val gson = Gson()
            val bodyMap = mapOf(
                "query" to "mutation customerAddressDelete(\$addressId: ID!) {  customerAddressDelete(addressId: \$addressId) {   deletedAddressId    userErrors {      field      message    }  } }\n",
                "variables" to variables
            )
            val jsonBody = gson.toJson(bodyMap)

            val body: RequestBody = jsonBody.toRequestBody(mediaType)
            // The token is sent verbatim as the Authorization header, so any scheme prefix must
            // already be part of it.
            val request = Request.Builder()
                .url(AppConstants.CUSTOMER_ACCOUNT_API_URL + "graphql")
                .post(body)
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", token)
                .build()
            // The call runs on a Dispatchers.IO thread and both callbacks are invoked there, not
            // on the main thread. deleteAddress itself returns before the request completes.
            CoroutineScope(Dispatchers.IO).launch {
                // Runs the mutation and reports the response body or a failure
                try {
                    client.newCall(request).execute().use { response ->
                        if (response.isSuccessful) {
                            // Any 2xx status counts as success and the raw body is passed on
                            // unparsed, so the caller must detect GraphQL userErrors inside a 200
                            // response. A missing body becomes an empty string.
                            onDeletedAddressSuccess(response.body?.string().orEmpty())
                        } else {
                            onDeletedAddressFailure("Something went wrong")
                        }
                    }
                } catch (e: Exception) {
                    onDeletedAddressFailure("Something went wrong")
                }
            }
        } catch (e: Exception) {
            onDeletedAddressFailure("Something went wrong")
            AppLogger.instance.logError(EventCategory.MY_ADDRESS.value, "deleteAddress", e)
            e.printStackTrace()
        }
    }

    fun removeAddress(
        addressId: String,
        onSuccessString : (String)-> Unit,
        onErrorReturn : (Throwable) -> Unit
    ) {
        // Without connectivity the remote call is skipped and onErrorReturn runs synchronously
        // with a fixed message.
        if (MyApplicationKt.isNetworkAvailable()){
            ShopifyAuth.instance.removeAddress(addressId, { onSuccessString(it) }, { onErrorReturn(it) })

        }else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

}
