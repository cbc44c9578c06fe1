/*
 * Wraps the review endpoints of BackendApi in ApiCall, each scoped to AppConstants.APP_ID. Paging,
 * votes and submissions all answer with a ReviewListResponse.
 */
package repository

import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.model.response.ProductReviewResponse
import com.qualaro.robin.kotlin.data.model.response.RedeemPointsResponse
import com.qualaro.robin.kotlin.data.model.response.ReviewListResponse
import helpers.ApiCall
import network.BackendApi
import request.ProductReviewBody
import request.VoteAnswerRequestBody

/** Product reviews on the back end: read, page, vote, write, and the points a review earns. */
class ReviewRepository(private val api: BackendApi) {

    fun getReview(productId: String, reviewId: String): ApiCall<ProductReviewResponse> =
        ApiCall { api.review(AppConstants.APP_ID, productId, reviewId) }

    /**
     * Paging passes both a page number and a cursor string to the back end.
     */
    fun getReviews(productId: String, page: Int, cursor: String): ApiCall<ReviewListResponse> =
        ApiCall { api.reviews(AppConstants.APP_ID, productId, page, cursor) }

    /**
     * The answer id is a String here, unlike the Int id that ProductRepository's vote takes.
     */
    fun voteAnswer(answerId: String, request: VoteAnswerRequestBody): ApiCall<ReviewListResponse> =
        ApiCall { api.voteReview(AppConstants.APP_ID, answerId, request) }

    /**
     * Makes the same earnRulePoints call as ProductRepository.redeemEarnPoints, but decodes the
     * answer as a RedeemPointsResponse.
     */
    fun redeemEarnPoints(email: String, ruleType: String): ApiCall<RedeemPointsResponse> =
        ApiCall { api.earnRulePoints(AppConstants.APP_ID, mapOf("email" to email, "ruleType" to ruleType)) }

    fun submitReview(request: ProductReviewBody): ApiCall<ReviewListResponse> =
        ApiCall { api.submitReview(AppConstants.APP_ID, request) }
}
