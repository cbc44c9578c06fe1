/*
 * Forwards review, voting, points and review-submission requests to ReviewRepository, each behind
 * the same network check. With no network, the error callback receives a Throwable reading "NO
 * INTERNET CONNECTION" and the repository is not called. Otherwise the repository result is given
 * to d with an error-forwarding lambda first and a success-forwarding one second. Arguments pass
 * through unchanged, and the class holds no state between calls.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel

import com.qualaro.robin.kotlin.appInstance
import com.qualaro.robin.kotlin.data.model.response.ProductReviewResponse
import com.qualaro.robin.kotlin.data.model.response.RedeemPointsResponse
import com.qualaro.robin.kotlin.data.model.response.ReviewListResponse
import repository.ReviewRepository
import request.ProductReviewBody
import request.VoteAnswerRequestBody

class ReviewViewModel(private val repository: ReviewRepository) : ViewModel() {
    fun loadReview(
        productId: String,
        reviewId: String,
        successBlock: (ProductReviewResponse) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (appInstance.isNetworkAvailable())
            repository.getReview(productId, reviewId)
                .d(
                    { errorBlock(it) },
                    { successBlock(it) }
                )
        else
            errorBlock(Throwable("NO INTERNET CONNECTION"))
    }

    /**
     * page and cursor both go to the repository as given; this method checks neither that they
     * agree nor that cursor is non-empty.
     */
    fun loadReviews(
        productId: String,
        page: Int,
        cursor: String,
        successBlock: (reviewsList: ReviewListResponse) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (appInstance.isNetworkAvailable())
            repository.getReviews(productId, page, cursor)
                .d(
                    { errorBlock(it) },
                    { successBlock(it) }
                )
        else
            errorBlock(Throwable("NO INTERNET CONNECTION"))
    }

    /**
     * A vote is answered with a ReviewListResponse, the same type as a review list, rather than a
     * vote-specific response.
     */
    fun voteAnswer(
        answerId: String,
        voteAnswerRequestBody: VoteAnswerRequestBody,
        successBlock: (reviewsList: ReviewListResponse) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (appInstance.isNetworkAvailable())
            repository.voteAnswer(answerId, voteAnswerRequestBody)
                .d(
                    { errorBlock(it) },
                    { successBlock(it) }
                )
        else
            errorBlock(Throwable("NO INTERNET CONNECTION"))
    }

    /**
     * The email and ruleType reach the repository unchanged; success delivers a
     * RedeemPointsResponse.
     */
    fun redeemEarnPoints(
        email: String,
        ruleType: String,
        onRedeemEarnPointsSuccess: (redeemEarnPointsResponse: RedeemPointsResponse) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (appInstance.isNetworkAvailable())
            repository.redeemEarnPoints(email, ruleType)
                .d(
                    { errorBlock(it) },
                    { onRedeemEarnPointsSuccess(it) }
                )
        else
            errorBlock(Throwable("NO INTERNET CONNECTION"))
    }

    /**
     * Success is reported with a ReviewListResponse, and errors go to onErrorReturn, where the
     * other methods use errorBlock.
     */
    fun submitReview(
        productReviewBody: ProductReviewBody,
        OnReviewSuccess: (reviewsList: ReviewListResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (appInstance.isNetworkAvailable())
            repository.submitReview(productReviewBody)
                .d(
                    { onErrorReturn(it) },
                    { OnReviewSuccess(it) }
                )
        else
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))

    }


}
