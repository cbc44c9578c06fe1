package cache

import android.content.Context
import com.qualaro.robin.kotlin.MyApplicationKt

/** What the SDKs keep for the signed-in customer: the storefront client made with the customer's session. */
object SdkCache {
    fun clearCache(context: Context) {
        MyApplicationKt.setGraphClient(null)
    }
}
