package blynk

import app.viewmodel.BlynkAnalyticsViewModel
import app.viewmodel.ReservationViewModel
import blynk.BlynkAnalyticsRemoveCartRequest
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.data.manager.DataStore
import network.ApiServices
import network.BackendApi
import repository.BlynkRepository

/** Where the live-shopping back end answers, and the live show's analytics. */
object BlynkConfig {
    /** The checkout of reserved products; the store is named by the app id in the request. */
    val storeId: String get() = AppConstants.BASE_API_URL + "/v1/blynk/checkout"

    private val analytics by lazy { BlynkAnalyticsViewModel(BlynkRepository(ApiServices.create(BackendApi::class.java))) }

    /** Reports each reservation the view model holds as gone from the live show's cart. */
    fun trackEvent(reservationViewModel: ReservationViewModel) {
        val videoId = DataStore.get(AppConstants.LIVE_VIDEO_CHANNEL_ID, "").toString()
        for (reservation in reservationViewModel.reservation.value?.data?.reserved.orEmpty()) {
            val event = BlynkAnalyticsRemoveCartRequest(AppConstants.APP_ID, videoId, UserSession.getCurrentUser()?.email, reservation.reservationId)
            analytics.sendRemoveFromCartEvent(AppConstants.BASE_API_URL + "/v1/blynk/analytics/remove-cart", event, { }, { it.printStackTrace() })
        }
    }
}
