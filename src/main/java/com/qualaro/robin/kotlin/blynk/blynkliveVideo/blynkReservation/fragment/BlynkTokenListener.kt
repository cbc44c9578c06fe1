package com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkReservation.fragment

import app.viewmodel.ReloadListener

/** A storefront token refresh's outcome, as the reservation tab takes it. */
interface BlynkTokenListener : ReloadListener {
    fun onSucess()

    fun onFailure(errorMsg: String)

    override fun onRetry() = onSucess()

    override fun onFailure() = onFailure("The storefront token could not be refreshed")
}
