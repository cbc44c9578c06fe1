package com.qualaro.robin.kotlin.data.model.response

/** A customer's points balance and the birthdate the loyalty programme holds. */
data class CustomerPointsResponse(val status: String, val points: Int, val birthdate: String?)
