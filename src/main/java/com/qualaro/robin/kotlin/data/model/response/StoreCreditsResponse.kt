package com.qualaro.robin.kotlin.data.model.response

/** The customer's store-credit balance. */
data class StoreCreditsResponse(val status: String, val balance: Double, val currency: String)
