/*
 * Fetches, claims and checks out reservations through ReservationRepository, guarding each call
 * with a connectivity check and two layers of exception handling. Inner try blocks send exceptions
 * thrown by a success callback to onErrorReturn. An outer catch only prints the stack trace of
 * anything else, such as an exception thrown by onErrorReturn itself.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.ReservationRepository
import app.reservation.ReservationBookings
import app.reservation.ReservationResponse
import app.reservation.StatusMessage
import app.reservationrequest.BlynkReservationProductCheckoutRequest
import app.reservationrequest.ReservationClaimRequest
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.MyApplicationKt

class ReservationViewModel(private val repository: ReservationRepository) : ViewModel() {

    /**
     * Created without an initial value, so observers see null until something sets or posts one.
     */
    val reservation: MutableLiveData<ReservationBookings> = MutableLiveData()
    val count: MutableLiveData<Int> = MutableLiveData()
    val successFlag: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * The request also carries the app id and the current user's email. An exception raised before
     * the result is folded, including while reading the current user, is passed to onErrorReturn.
     */
    fun fetchReservations(
        url: String,
        onReservationSuccessResponse: (ReservationBookings) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        try {
            if (MyApplicationKt.isNetworkAvailable()) {
                // The early return after reporting skips the fold entirely, so onErrorReturn fires
                // once and the success callback never runs.
                val result = try {
                    repository.fetchReservations(url, AppConstants.APP_ID, UserSession.getCurrentUser().email)
                } catch (e: Exception) {
                    onErrorReturn(e)
                    return
                }
                // the first callback receives the error, the second the result
                result
                    .fold({ onErrorReturn(it) },
                        { response ->
                            try {
                                // If the caller's handler throws, the exception is sent to
                                // onErrorReturn, so one call can reach both callbacks: success
                                // first, then error.
                                onReservationSuccessResponse(response)
                            } catch (e: Exception) {
                                onErrorReturn(e)
                            }
                        })
            } else {
                onErrorReturn(Throwable("NO INTERNET CONNECTION"))
            }
        } catch (e: Exception) {
            // Reached only when something outside the inner catches throws, for example
            // onErrorReturn itself; the exception is printed and swallowed, and the caller gets no
            // callback for it.
            e.printStackTrace()
        }
    }

    fun fetchReservationDetails(
        url: String,
        onSuccessReservationResponce: (ReservationResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        try {
            if (MyApplicationKt.isNetworkAvailable()) {
                // Unlike in fetchReservations, an exception from this repository call is not sent
                // to onErrorReturn; it falls to the outer catch and is only printed.
                repository.getReservationDetails(url)
                    .fold({ onErrorReturn(it) },
                        { response ->
                            try {
                                onSuccessReservationResponce(response)
                            } catch (e: Exception) {
                                onErrorReturn(e)
                            }
                        })
            } else {
                onErrorReturn(Throwable("NO INTERNET CONNECTION"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun claimReservation(
        url: String,
        reservationClaimRequest: ReservationClaimRequest,
        onSuccessReservationResponce: (ReservationResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        try {
            if (MyApplicationKt.isNetworkAvailable()) {
                // The claim request is passed on unchanged, and response handling mirrors
                // fetchReservationDetails, including sending a throwing success handler's
                // exception to onErrorReturn.
                repository.claimReservation(url, reservationClaimRequest)
                    .fold({ onErrorReturn(it) },
                        { response ->
                            try {
                                onSuccessReservationResponce(response)
                            } catch (e: Exception) {
                                onErrorReturn(e)
                            }
                        })
            } else {
                onErrorReturn(Throwable("NO INTERNET CONNECTION"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun checkoutBlynkProduct(
        url: String,
        blynkReservationProductCheckoutRequest: BlynkReservationProductCheckoutRequest,
        onSuccessStatusMessage: (StatusMessage) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        try {
            if (MyApplicationKt.isNetworkAvailable()) {
                // The success callback has no inner try here, so if onSuccessStatusMessage throws,
                // the outer catch prints the exception and onErrorReturn is not called.
                repository.checkoutProduct(url, blynkReservationProductCheckoutRequest)
                    .fold({ onErrorReturn(it) },
                        { onSuccessStatusMessage(it) })
            } else onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
