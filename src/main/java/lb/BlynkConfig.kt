package lb

import app.viewmodel.ReservationViewModel
import com.qualaro.model.AppConstants

/** Where the live-shopping back end answers, and the reservations the live screen keeps in step with it. */
object BlynkConfig {
    /** The checkout of reserved products; the store is named by the app id in the request. */
    val storeId: String get() = AppConstants.BASE_API_URL + "/v1/blynk/checkout"

    val reservationsUrl: String get() = AppConstants.BASE_API_URL + "/v1/blynk/reservations"

    /** Reloads the signed-in customer's reservations into the view model, after they changed on the back end. */
    fun trackEvent(reservationViewModel: ReservationViewModel) {
        reservationViewModel.fetchReservations(reservationsUrl, { bookings ->
            reservationViewModel.count.value = bookings.data?.reserved?.size ?: 0
            reservationViewModel.reservation.value = bookings
        }, { it.printStackTrace() })
    }
}
