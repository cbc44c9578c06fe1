/*
 * Shows the signed-in customer's reserved cart in one container. A fragment factory builds the tab
 * from the view model's reservations, also when the system recreates the tab. On create the
 * activity observes the reservation live data and adds the tab on the first value if the container
 * is empty. If no reservation is held yet, it fetches them and posts the result into the live
 * data, which fires that observer.
 */
package com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkAudienceView.activity

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.ViewModelProvider
import app.reservation.ReservationBookings
import app.viewmodel.ReservationViewModel
import com.qualaro.model.AppConstants
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkReservation.fragment.BlynkCartHoldReservedTabFragment
import factory.ReservationViewModelFactory

/**
 * The live-shopping screen, in its shortest form: the signed-in customer's reserved cart. The live
 * video stream is a service no machine here has, so no player is shown.
 */
class BlynkAudienceLiveVideoActivity : AppCompatActivity() {
    private val reservationViewModel: ReservationViewModel by lazy {
        ViewModelProvider(this, ReservationViewModelFactory(this))[ReservationViewModel::class.java]
    }

    /** Makes the reserved-cart tab from the view model's reservations, also when the system recreates it. */
    private inner class ReservedTabFactory : FragmentFactory() {
        override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
            if (className == BlynkCartHoldReservedTabFragment::class.java.name) {
                // An empty ReservationBookings is used while no reservation has arrived, such as
                // during a restore before the fetch ends.
                BlynkCartHoldReservedTabFragment(reservationViewModel.reservation.value ?: ReservationBookings(), reservationViewModel)
            } else {
                super.instantiate(classLoader, className)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before super.onCreate, which restores saved fragments and would otherwise
        // build the tab without this factory.
        supportFragmentManager.fragmentFactory = ReservedTabFactory()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_video)
        reservationViewModel.reservation.observe(this) {
            if (supportFragmentManager.findFragmentById(R.id.live_video_container) == null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.live_video_container, BlynkCartHoldReservedTabFragment::class.java, null)
                    .commit()
            }
        }
        // Skipped when the view model kept its reservation across a configuration change, so a
        // rotation does not fetch again.
        if (reservationViewModel.reservation.value == null) {
            reservationViewModel.fetchReservations(AppConstants.BASE_API_URL + "/v1/blynk/reservations",
                { reservationViewModel.reservation.value = it }, {
                    it.printStackTrace()
                    Toast.makeText(this, R.string.generic_error_message, Toast.LENGTH_LONG).show()
                })
        }
    }
}
