package app.account

import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.MyApplicationKt
import com.shopify.buy3.internal.StorefrontStore
import org.json.JSONObject
import org.junit.Assert.assertTrue
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** The storefront stand-in as a fresh launch finds it, and waiting for the app's callbacks. */
object StorefrontTesting {
    val shop: JSONObject = JSONObject(
        String(javaClass.getResourceAsStream("/seed/catalogue.json")!!.readBytes(), StandardCharsets.UTF_8)
    ).getJSONObject("shop")

    /** Reloads the seed, signs out, and gives the app the storefront token the launch would fetch. */
    fun reset() {
        StorefrontStore.reset()
        AppConfig.clearInstance()
        UserSession.setCurrentUser(null)
        AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN = shop.getString("storefrontAccessToken")
        MyApplicationKt.setGraphClient(null)
    }

    /** Starts a call and waits (10 s at most) for the first value its callbacks hand back. */
    fun <T> await(start: (done: (T) -> Unit) -> Unit): T {
        val latch = CountDownLatch(1)
        var value: T? = null
        start { value = it; latch.countDown() }
        assertTrue("no answer", latch.await(10, TimeUnit.SECONDS))
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    /** A multipass token for the e-mail, as the store's back end signs it with the shop's secret. */
    fun multipassToken(email: String): String {
        val keys = MessageDigest.getInstance("SHA-256").digest(shop.getString("multipassSecret").toByteArray())
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keys.copyOfRange(0, 16), "AES"), IvParameterSpec(iv))
        val signed = iv + cipher.doFinal(JSONObject().put("email", email).toString().toByteArray())
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(keys.copyOfRange(16, 32), "HmacSHA256"))
        return Base64.getUrlEncoder().encodeToString(signed + mac.doFinal(signed))
    }

    /** Logs the customer in the way the login screen does and returns the session. */
    fun login(email: String, password: String): UserSession =
        await<Any> { done -> ShopifyAuth.instance.loginWithShopify(email, password, { done(it) }, { done(it) }) } as UserSession
}
