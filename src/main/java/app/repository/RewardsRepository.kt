package app.repository

import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.model.response.CustomerPointsResponse
import com.qualaro.robin.kotlin.data.model.response.RedeemPointsResponse
import com.qualaro.robin.kotlin.data.model.response.UserRewardsResponse
import helpers.ApiCall
import network.BackendApi

/** The store's loyalty points on the back end. */
class RewardsRepository(private val api: BackendApi) {

    fun getUserRewards(email: String): ApiCall<UserRewardsResponse> = ApiCall { api.rewards(AppConstants.APP_ID, email) }

    fun getCustomerPoints(email: String): ApiCall<CustomerPointsResponse> =
        ApiCall { api.rewardPoints(AppConstants.APP_ID, email) }

    /** Spends the rule's cost; a balance below it fails with HTTP 409. */
    fun redeemRule(ruleId: Int, email: String): ApiCall<RedeemPointsResponse> =
        ApiCall { api.redeemReward(AppConstants.APP_ID, ruleId, mapOf("email" to email)) }

    /** Earns the points of the rule of that type, once per customer (HTTP 409 after). */
    fun earnPoints(email: String, ruleType: String): ApiCall<RedeemPointsResponse> =
        ApiCall { api.earnPoints(AppConstants.APP_ID, mapOf("email" to email, "ruleType" to ruleType)) }

    fun updateBirthdate(email: String, birthdate: String): ApiCall<CustomerPointsResponse> =
        ApiCall { api.rewardBirthdate(AppConstants.APP_ID, mapOf("email" to email, "birthdate" to birthdate)) }
}
