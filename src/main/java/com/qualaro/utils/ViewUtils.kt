package com.qualaro.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.Base64
import android.widget.Toast
import com.qualaro.model.AppConstants
import java.nio.charset.StandardCharsets
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * View and id helpers shared by the screens: toasts, sizes, the toolbar's tone, Shopify global
 * ids (gid://shopify/Type/123, sent Base64-encoded) and the request signature of the back end.
 */
object ViewUtils {
    private const val VARIANT_GID = "gid://shopify/ProductVariant/"

    @JvmStatic
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun dpToPixels(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /** A toolbar colour dark enough (weighted luma at most half) to need light content. */
    @JvmStatic
    fun isDarkToolbar(): Boolean {
        val color = Color.parseColor(AppConstants.TOOLBAR_COLOR)
        val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        return darkness >= 0.5
    }

    /** The numeric id inside a global id, whether given raw or Base64-encoded. */
    private fun lastIdSegment(id: String): String {
        val gid = if (id.startsWith("gid://")) id else try {
            String(Base64.decode(id, Base64.DEFAULT), StandardCharsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            id
        }
        return if (gid.startsWith("gid://")) gid.substringAfterLast('/').substringBefore('?') else id
    }

    /** The customer's numeric id from their (encoded) global id. */
    @JvmStatic
    fun decodeCustomer(customerId: String): String = lastIdSegment(customerId)

    /** The variant's numeric id from its (encoded) global id. */
    @JvmStatic
    fun decodeVariantId(variantId: String): String = lastIdSegment(variantId)

    /** The Base64-encoded global id of a variant given by its numeric id. */
    @JvmStatic
    fun encodeVariantId(variantId: String): String {
        val gid = if (variantId.startsWith("gid://")) variantId else VARIANT_GID + lastIdSegment(variantId)
        return Base64.encodeToString(gid.toByteArray(StandardCharsets.UTF_8), Base64.NO_WRAP)
    }

    /**
     * The signature the back end checks on a request: HMAC-SHA256 of the signed text (the
     * endpoint, or the device id with the app id) keyed with the app's id.
     */
    @JvmStatic
    fun generateSignature(data: String): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(AppConstants.APP_ID.toByteArray(StandardCharsets.UTF_8), "HmacSHA256"))
        return mac.doFinal(data.toByteArray(StandardCharsets.UTF_8))
    }

    /** The signature as header text (Base64, one line). */
    @JvmStatic
    fun encodeSignature(signature: ByteArray): String = Base64.encodeToString(signature, Base64.NO_WRAP)
}
