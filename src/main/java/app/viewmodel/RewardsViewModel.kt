/*
 * Reads and changes a customer's reward and point data, keyed by email, through RewardsRepository.
 * Each method checks connectivity first, then folds the repository result into its success
 * callback or errorBlock. Nothing is stored between calls, so results exist only in the callbacks.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.repository.RewardsRepository
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.model.response.CustomerPointsResponse
import com.qualaro.robin.kotlin.data.model.response.RedeemPointsResponse
import com.qualaro.robin.kotlin.data.model.response.UserRewardsResponse

class RewardsViewModel(private val repository: RewardsRepository) : ViewModel() {

    fun fetchRewards(
        email: String,
        successBlock: ((UserRewardsResponse) -> Unit),
        errorBlock: ((Throwable) -> Unit)
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.getUserRewards(email)
                .fold({ errorBlock(it) },
                    { successBlock(it) })
        } else {
            // When offline, errorBlock receives a Throwable with the message "NO INTERNET
            // CONNECTION" and getUserRewards is never called.
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun fetchRewardsPoints(
        email: String,
        successBlock: ((CustomerPointsResponse) -> Unit),
        errorBlock: ((Throwable) -> Unit)
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.getCustomerPoints(email)
                .fold({ errorBlock(it) },
                    { successBlock(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun redeemRewardRule(
        ruleId: Int,
        email: String,
        successBlock: ((RedeemPointsResponse) -> Unit),
        errorBlock: ((Throwable) -> Unit)
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // ruleId is passed through as an Int without range checks, so zero or negative ids
            // reach the repository unchanged.
            repository.redeemRule(ruleId, email)
                .fold({ errorBlock(it) },
                    { successBlock(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun earnPoints(
        email: String,
        ruleType: String,
        onRedeemEarnPointsSuccess: ((RedeemPointsResponse) -> Unit),
        errorBlock: ((Throwable) -> Unit)
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // Earning points returns the same RedeemPointsResponse type as redeeming, and ruleType
            // is a free-form String chosen by the caller.
            repository.earnPoints(email, ruleType)
                .fold({ errorBlock(it) },
                    { onRedeemEarnPointsSuccess(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun updateBirthdate(
        email: String,
        birthdate: String,
        successBlock: ((CustomerPointsResponse) -> Unit),
        errorBlock: ((Throwable) -> Unit)
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // The birthdate string is forwarded unparsed, so its format is whatever the repository
            // expects; success returns the CustomerPointsResponse type that fetchRewardsPoints
            // also uses.
            repository.updateBirthdate(email, birthdate)
                .fold({ errorBlock(it) },
                    { successBlock(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }
}
