package com.qualaro.robin.kotlin.data.model.response

/** Points earned or spent: the new balance, and the discount code a redeemed reward gives. */
data class RedeemPointsResponse(val status: String, val points: Int, val code: String?)
