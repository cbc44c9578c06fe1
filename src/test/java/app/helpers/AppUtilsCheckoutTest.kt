package app.helpers

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.Product
import com.qualaro.utils.ViewUtils
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * One-click checkout from the product page. The endpoint answers from the request it gets: the
 * checkout's url names the first line's product, variant and quantity, and the discount code.
 */
@RunWith(RobolectricTestRunner::class)
class AppUtilsCheckoutTest {
    private val requests = ArrayBlockingQueue<Pair<String, JSONObject>>(1)
    private lateinit var server: HttpServer
    private val baseUrl = AppConstants.BASE_API_URL

    @Before
    fun setUp() {
        AppConfig.clearInstance()
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/v1/one-click-checkout") { exchange ->
            val body = JSONObject(exchange.requestBody.readBytes().decodeToString())
            requests.add(exchange.requestHeaders.getFirst("Authorization") to body)
            val line = body.getJSONArray("lineItems").getJSONObject(0)
            val answer = JSONObject().put("checkout_url", "https://checkout.test/${line.getString("productId")}" +
                "?variant=${line.getString("variantId")}&qty=${line.get("quantity")}&code=${body.getString("discountCode")}")
                .toString().toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
        AppConstants.BASE_API_URL = "http://localhost:${server.address.port}"
    }

    @After
    fun tearDown() {
        server.stop(0)
        AppConstants.BASE_API_URL = baseUrl
    }

    @Test
    fun oneClickCheckoutSendsTheProductAndOpensTheCheckout() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val product = Product().apply { productID = "10"; optionString = "222"; quantity = 2 }
        AppConfig.autoApplyCouponEnabled = true
        AppConfig.addonConfigJson = JSONObject().put("auto_coupon", JSONObject().put("coupon_code", "WELCOME"))

        AppUtils.instance.sendOneClickCheckout(activity, product, true)

        val (authorization, body) = requests.poll(10, TimeUnit.SECONDS)!!
        val endPoint = AppConstants.BASE_API_URL + "/v1/one-click-checkout"
        assertEquals(ViewUtils.encodeSignature(ViewUtils.generateSignature(endPoint)), authorization)
        assertEquals(AppConstants.APP_ID, body.getString("appid"))
        val opened = waitForStartedActivity(activity)
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://checkout.test/10?variant=${ViewUtils.encodeVariantId("222")}&qty=2&code=WELCOME", opened.dataString)
    }

    private fun waitForStartedActivity(activity: AppCompatActivity): Intent {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no activity started")
    }
}
