package com.qualaro.robin.kotlin.data.model.response

/** The store's rewards a customer can spend points on, and whether the balance covers each. */
data class UserRewardsResponse(val status: String, val points: Int, val rewards: List<Reward>) {
    data class Reward(val id: Int, val title: String, val cost: Int, val redeemable: Boolean)
}
