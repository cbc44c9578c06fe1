package com.qualaro.robin.kotlin.data.model.response

/** Points a customer earned by a rule, and the balance after. */
class RedeemResponse {
    var status: String? = null
    var message: String? = null
    var points: Int? = null
    var balance: Int? = null
}
