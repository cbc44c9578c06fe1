package app.product

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import com.qualaro.model.AppConstants
import com.qualaro.model.Product
import org.json.JSONObject
import java.io.IOException

/**
 * Calls to the store's back end. The request runs off the main thread; the callback runs on it,
 * with the response text, or the error (the status and body for an HTTP error).
 */
object ApiClient {
    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** GETs the url. */
    @JvmStatic
    fun get(url: String, callback: ApiCallback<String>) = enqueue(Request.Builder().url(url), callback)

    /** POSTs the JSON body with the given headers. */
    @JvmStatic
    fun post(url: String, headers: JSONObject, body: JSONObject, callback: ApiCallback<String>) {
        val builder = Request.Builder().url(url)
        for (name in headers.keys()) {
            builder.header(name, headers.getString(name))
        }
        builder.post(body.toString().toRequestBody("application/json".toMediaType()))
        enqueue(builder, callback)
    }

    private fun enqueue(builder: Request.Builder, callback: ApiCallback<String>) =
        enqueue(builder.build()) { text, error -> if (text != null) callback.onSuccess(text) else callback.onFailure(error ?: "") }

    /** Hears the products of a list of ids: the products, and the same list as fetched. */
    interface ProductsCallback {
        fun onProductsLoaded(products: List<@JvmSuppressWildcards Product>, rawProducts: List<@JvmSuppressWildcards Product>)
    }

    private fun enqueue(request: Request, callback: (String?, String?) -> Unit) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback(null, e.message ?: e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                val text = response.use { it.body?.string() ?: "" }
                mainHandler.post {
                    if (response.isSuccessful) callback(text, null) else callback(null, "${response.code} $text")
                }
            }
        })
    }

    private fun jsonCallback(callback: ApiCallback<JSONObject>): (String?, String?) -> Unit = { text, error ->
        if (text == null) callback.onError(error ?: "") else {
            try {
                callback.onSuccess(JSONObject(text))
            } catch (e: org.json.JSONException) {
                callback.onError(e.message ?: "bad JSON")
            }
        }
    }

    /** The storefront's product JSON ({"product": …}) of a product id or handle, with the app's minimum and reviews flag. */
    private fun productUrl(idOrHandle: String) = "${AppConstants.STOREFRONT_API_URL}/products/${android.net.Uri.encode(idOrHandle)}.json?appid=${AppConstants.APP_ID}"

    private fun productCallback(callback: ApiCallback<Product>): (String?, String?) -> Unit = { text, error ->
        val product = text?.let { runCatching { ProductParser.parseProduct(JSONObject(it)) }.getOrNull() }
        if (product != null) callback.onSuccess(product) else callback.onError(error ?: "Product not found")
    }

    /** Fetches a product by its id (key "productID") from the storefront and parses it. */
    @JvmStatic
    fun fetchProduct(key: String, productId: String, callback: ApiCallback<Product>) {
        enqueue(Request.Builder().url(productUrl(productId)).build(), productCallback(callback))
    }

    /** Fetches a product by its handle (key "product_handle") from the storefront and parses it. */
    @JvmStatic
    fun fetchByHandle(key: String, handle: String, callback: ApiCallback<Product>) {
        enqueue(Request.Builder().url(productUrl(handle)).build(), productCallback(callback))
    }

    /** The products of comma-separated ids, in that order; ids that fail are left out. */
    @JvmStatic
    fun fetchProducts(commaIds: String, callback: ProductsCallback) {
        val ids = commaIds.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        val products = arrayOfNulls<Product>(ids.size)
        var pending = ids.size
        if (pending == 0) { callback.onProductsLoaded(emptyList(), emptyList()); return }
        ids.forEachIndexed { index, id ->
            enqueue(Request.Builder().url(productUrl(id)).build()) { text, _ ->
                products[index] = text?.let { runCatching { ProductParser.parseProduct(JSONObject(it)) }.getOrNull() }
                pending--
                if (pending == 0) {
                    val loaded = products.filterNotNull()
                    callback.onProductsLoaded(loaded, loaded)
                }
            }
        }
    }

    /** The product's review summary (average rating and count) from the back end's reviews. */
    @JvmStatic
    fun fetchReviews(productId: String, callback: ApiCallback<Product>) {
        val url = "${AppConstants.BASE_API_URL}/v1/apps/${AppConstants.APP_ID}/products/${android.net.Uri.encode(productId)}/reviews"
        enqueue(Request.Builder().url(url).build()) { text, error ->
            if (text == null) callback.onError(error ?: "") else {
                val data = JSONObject(text).optJSONObject("data") ?: JSONObject()
                val product = Product()
                product.productID = productId
                product.reviewCount = data.optInt("total")
                product.averageRating = data.optDouble("averageRating", 0.0).toFloat()
                callback.onSuccess(product)
            }
        }
    }

    @JvmStatic
    fun fetchProductReviews(productId: String, callback: ApiCallback<Product>) = fetchReviews(productId, callback)

    @JvmStatic
    fun get(url: String, headers: JSONObject, callback: ApiCallback<JSONObject>) {
        val builder = Request.Builder().url(url)
        for (name in headers.keys()) builder.header(name, headers.getString(name))
        enqueue(builder.build(), jsonCallback(callback))
    }

    @JvmStatic
    fun getJson(url: String, callback: ApiCallback<JSONObject>) = get(url, JSONObject(), callback)

    @JvmStatic
    fun postJson(url: String, body: JSONObject, callback: ApiCallback<JSONObject>) {
        enqueue(Request.Builder().url(url).post(body.toString().toRequestBody("application/json".toMediaType())).build(), jsonCallback(callback))
    }

    @JvmStatic
    fun post(url: String, body: JSONObject, callback: ApiCallback<JSONObject>) = postJson(url, body, callback)

    /** The delivery check of a product for a pincode in the market's country; blocking, for a background task. Null when unreachable. */
    @JvmStatic
    fun request(productId: String?, pincode: String?): JSONObject? {
        val url = "${AppConstants.BASE_API_URL}/v1/apps/${AppConstants.APP_ID}/zipcodes/validate"
        val body = JSONObject().put("zipcode", pincode ?: "").put("productId", productId ?: "")
            .put("countryCode", app.helpers.AppUtils.getMarketCountry())
        return runCatching {
            client.newCall(Request.Builder().url(url).post(body.toString().toRequestBody("application/json".toMediaType())).build())
                .execute().use { JSONObject(it.body?.string() ?: "{}") }
        }.getOrNull()
    }
}
