/*
 * Each method wraps one BackendApi reservation call in an ApiCall, forwarding the caller's URL,
 * ids and request body unchanged; the repository keeps no state of its own.
 */
package app.repository

import app.reservation.ReservationBookings
import app.reservation.ReservationResponse
import app.reservation.StatusMessage
import app.reservationrequest.BlynkReservationProductCheckoutRequest
import app.reservationrequest.ReservationClaimRequest
import helpers.ApiCall
import network.BackendApi

/** Live-show reservations; every call goes to the URL its caller gives. */
class ReservationRepository(private val api: BackendApi) {

    /**
     * Lists the reservations held for this email within the given app.
     */
    fun fetchReservations(url: String, appId: String, email: String): ApiCall<ReservationBookings> =
        ApiCall { api.reservations(url, appId, email) }

    fun getReservationDetails(url: String): ApiCall<ReservationResponse> =
        ApiCall { api.reservation(url) }

    fun claimReservation(url: String, request: ReservationClaimRequest): ApiCall<ReservationResponse> =
        ApiCall { api.claimReservation(url, request) }

    /**
     * The request's productIds holds reservation ids, not product ids.
     */
    fun checkoutProduct(url: String, request: BlynkReservationProductCheckoutRequest): ApiCall<StatusMessage> =
        ApiCall { api.checkoutReserved(url, request) }
}
