/*
 * Runs the reservation view model's fetch and claim calls and checks both the answers and the HTTP
 * status of refusals. The tests rely on res-1, res-2 and res-3 being in different states:
 * claimable, live with quantity 2, and expired.
 */
package app.viewmodel

import app.reservation.ReservationResponse
import app.reservationrequest.ReservationClaimRequest
import com.qualaro.model.AppConstants
import factory.ReservationViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** ReservationViewModel's live-show reservation jobs against the back-end stand-in. */
class ReservationJobsTest : BackendJobs() {
    /**
     * A getter, so every call goes through a freshly built view model.
     */
    private val viewModel get() = ReservationViewModelFactory(context).create(ReservationViewModel::class.java)
    private val url get() = AppConstants.BASE_API_URL + "/v1/blynk"

    @Test
    fun detailsOfAnExpiredReservationFail() {
        val live = answer { done -> viewModel.fetchReservationDetails("$url/reservations/res-2", done, done) }
        val gone = answer { done -> viewModel.fetchReservationDetails("$url/reservations/res-3", done, done) }
        assertEquals(2, (live as ReservationResponse).data!!.quantity)
        // The expired one comes back on the failure side with 410 in its message.
        assertTrue((gone as Throwable).message!!.contains("410"))
    }

    @Test
    fun aReservationIsClaimedOnce() {
        val request = ReservationClaimRequest("res-1", "ann@example.com", AppConstants.APP_ID)
        val first = answer { done -> viewModel.claimReservation("$url/reservations/claim", request, done, done) }
        // The same claim sent again is refused with 409, so a reservation can be claimed only
        // once.
        val again = answer { done -> viewModel.claimReservation("$url/reservations/claim", request, done, done) }
        assertEquals(true, (first as ReservationResponse).data!!.claimed)
        assertTrue((again as Throwable).message!!.contains("409"))
    }
}
