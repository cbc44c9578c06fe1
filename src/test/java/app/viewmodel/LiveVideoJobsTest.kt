/*
 * Drives the live-video view models with no screen: each test builds a view model over a
 * repository made from the API service, calls one request method through answer, and checks what
 * comes back. answer hands the same done callback to both the success and the failure slot, so
 * each result is cast either to the expected response type or to Throwable, whose message carries
 * the HTTP status. Only the seek-label test differs: it lays out plain views in code and checks
 * the x position the view model computes.
 */
package app.viewmodel

import android.view.View
import android.widget.FrameLayout
import blynk.BlynkAnalyticsCheckoutClicked
import blynk.BlynkAnalyticsMakePayment
import blynk.BlynkAnalyticsRemoveCartRequest
import blynk.BlynkAnalyticsRequest
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.model.response.ReelsResponse
import network.ApiServices
import network.BackendApi
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import reels.ReelsViewModel
import replay.ReplayCollectionResponse
import replay.ReplayLiveVideoResponse
import repositories.ReplayRepository
import repository.BlynkRepository
import util.ScreenUtils

/** The live-video view models (analytics, replays, reels), which no screen hosts, against the back-end stand-in. */
class LiveVideoJobsTest : BackendJobs() {
    /**
     * A getter, so ApiServices.create runs again on every read and each test's repository is
     * handed its own service object.
     */
    private val api get() = ApiServices.create(BackendApi::class.java)

    @Test
    fun eachLiveShoppingEventIsRecordedForItsVideo() {
        val viewModel = BlynkAnalyticsViewModel(BlynkRepository(api))
        val url = AppConstants.BASE_API_URL + "/v1/blynk/analytics/"
        val app = AppConstants.APP_ID
        // The analytics calls answer with a raw ResponseBody; string() consumes the body, so each
        // answer is parsed exactly once, here.
        fun sent(answer: Any) = JSONObject((answer as ResponseBody).string())
        val joined = sent(answer { done -> viewModel.sendAnalyticsEvent(url + "event", BlynkAnalyticsRequest(app, "live-1", "ann@example.com", "join"), done, done) })
        val clicked = sent(answer { done -> viewModel.sendCheckoutClickedEvent(url + "checkout-clicked", BlynkAnalyticsCheckoutClicked(app, "live-1", "ann@example.com", listOf("res-1")), done, done) })
        val paid = sent(answer { done -> viewModel.sendMakePaymentEvent(url + "make-payment", BlynkAnalyticsMakePayment(app, "live-1", "ann@example.com", "checkout-1", 34.5), done, done) })
        val removed = sent(answer { done -> viewModel.sendRemoveFromCartEvent(url + "remove-cart", BlynkAnalyticsRemoveCartRequest(app, "live-1", "ann@example.com", "res-2"), done, done) })
        // A second call to the event path for the same video and customer; the count in its answer
        // is expected to be 2, the join above plus this like.
        val again = sent(answer { done -> viewModel.sendAnalyticsEvent(url + "event", BlynkAnalyticsRequest(app, "live-1", "ann@example.com", "like"), done, done) })
        // Each answer echoes a type matching its path suffix, so a send method that posted to
        // another path would break this order.
        assertEquals(listOf("event", "checkout-clicked", "make-payment", "remove-cart"), listOf(joined, clicked, paid, removed).map { it.getString("type") })
        assertEquals(2, again.getInt("count"))
        // An app id the back end doesn't know: the failure side receives a Throwable whose message
        // includes 404.
        val noStore = answer { done -> viewModel.sendAnalyticsEvent(url + "event", BlynkAnalyticsRequest("no-store", "live-1", "ann@example.com", "join"), done, done) }
        assertTrue((noStore as Throwable).message!!.contains("404"))
    }

    @Test
    fun replayCollectionHoldsTheCategorysProductsShownFromTheStartTime() {
        val viewModel = ReplayViewModel(ReplayRepository(api))
        val video = answer { done -> viewModel.requestReplayLiveVideo("live-1", done, done) } as ReplayLiveVideoResponse
        // The start time goes as a string of milliseconds, 300000 being 5 minutes in; from there
        // the apparel category is expected to hold the scarf alone.
        val apparel = answer { done -> viewModel.requestReplayCollection("apparel", "300000", "live-1", done, done) } as ReplayCollectionResponse
        val unknown = answer { done -> viewModel.requestReplayLiveVideo("live-9", done, done) }
        assertEquals(1800000L, video.data!!.durationMs)
        assertEquals(listOf("Wool Scarf"), apparel.data!!.products!!.map { it.title })
        assertTrue((unknown as Throwable).message!!.contains("404"))
    }

    /** A label 100 px wide over a time bar 1048 px wide in a 1000 px parent; the bar trims half of 16 dp at each end. */
    @Test
    fun seekLabelCentresOnTheProgressAndStopsAtTheParentsRightEdge() {
        val viewModel = ReplayViewModel(ReplayRepository(api))
        val parent = FrameLayout(context)
        val label = View(context)
        parent.addView(label, FrameLayout.LayoutParams(100, 20))
        val timeBar = DefaultTimeBar(context, null)
        // Laid out by hand because no window measures these views; the three rectangles are the
        // ones the doc comment gives.
        parent.layout(0, 0, 1000, 100)
        label.layout(0, 0, 100, 20)
        timeBar.layout(0, 0, 1048, 20)
        val trim = ScreenUtils.dpToPx(16) / 2
        val track = 1048 - 2 * trim
        // At 50 of 100 the label's centre sits at trim plus half the track; with 16 px for 16 dp
        // that is 8 + 516 − 50 = 474.
        assertEquals((trim + track * 0.5f - 50).toInt(), viewModel.calculateSeekPosition(label, timeBar, 50, 100))
        // At 100 of 100 centring would give 8 + 1032 − 50 = 990 (same 16 px case), past 1000 − 100
        // = 900, so the label is held at 900 with its right edge on the parent's.
        assertEquals(900, viewModel.calculateSeekPosition(label, timeBar, 100, 100))
        // A zero maximum, where the progress fraction would divide by zero, is expected to give 0.
        assertEquals(0, viewModel.calculateSeekPosition(label, timeBar, 10, 0))
    }

    @Test
    fun reelsComeAPageAtATimeForTheQuery() {
        val viewModel = ReelsViewModel()
        // Set before fetchReels; the page that comes back holds only reels matching this query, in
        // the order given.
        viewModel.query = "tee"
        val page = answer { done -> viewModel.fetchReels(done, done) } as ReelsResponse
        assertEquals(listOf("reel-1", "reel-3"), page.data!!.reels.map { it.id })
    }
}
