/*
 * Fills a full-screen WebView with AppConfig's address-picker HTML and exposes this activity to
 * the page's script as "AndroidInterface". When the page calls onAddressSelected, the JSON fields
 * are copied into a new Address and sent to AddressMapper.createAddress. On success the returned
 * address is added to the current user's list and the screen closes. On failure a toast shows the
 * error and the page stays open.
 */
package com.qualaro.robin.kotlin.ui.myaddress.activity

import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import app.checkout.AddressMapper
import app.product.ApiCallback
import com.qualaro.model.Address
import com.qualaro.model.AppConfig
import com.qualaro.model.UserSession
import com.qualaro.utils.ViewUtils
import org.json.JSONObject
import web.WebViewHelper

/**
 * The store's web address picker (AppConfig.webViewAddressPickerHtml, intent extra "source"): the
 * page hands the chosen address to AndroidInterface.onAddressSelected(json), which saves it for the
 * customer.
 */
class WebViewAddressActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        setContentView(web)
        // Registered before the HTML is loaded, so the object is available to the page it loads.
        web.addJavascriptInterface(this, "AndroidInterface")
        WebViewHelper.loadHtml(web, AppConfig.webViewAddressPickerHtml)
    }

    /**
     * WebView calls this on its own background thread, so UI work below goes through
     * runOnUiThread.
     */
    @JavascriptInterface
    fun onAddressSelected(json: String) {
        // Malformed JSON makes JSONObject throw; optString gives "" for any missing key, so absent
        // fields become empty strings, not null.
        val picked = JSONObject(json)
        val address = Address().apply {
            firstName = picked.optString("firstName"); lastName = picked.optString("lastName")
            address1 = picked.optString("address1"); address2 = picked.optString("address2")
            city = picked.optString("city"); state = picked.optString("state"); zipcode = picked.optString("zipcode")
            country = picked.optString("country"); countryCode = picked.optString("countryCode"); phone = picked.optString("phone")
        }
        AddressMapper.createAddress(address, object : ApiCallback<Address> {
            override fun onSuccess(response: Address) {
                // The address returned by the server is added, not the local one built above.
                UserSession.getCurrentUser()?.addressList?.add(response)
                runOnUiThread { finish() }
            }

            override fun onError(error: String) {
                runOnUiThread { ViewUtils.showToast(this@WebViewAddressActivity, error) }
            }
        })
    }
}
