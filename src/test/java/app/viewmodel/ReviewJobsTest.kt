/*
 * Exercises the review view model: reading one review, voting on a review, and earning points for
 * reviews, each through answer with done as both callbacks. The casts fail the test if an error
 * arrives instead of the response.
 */
package app.viewmodel

import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.model.response.ProductReviewResponse
import com.qualaro.robin.kotlin.data.model.response.RedeemPointsResponse
import com.qualaro.robin.kotlin.data.model.response.ReviewListResponse
import factory.ReviewViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import request.VoteAnswerRequestBody

/** ReviewViewModel's review jobs against the back-end stand-in. */
class ReviewJobsTest : BackendJobs() {
    /**
     * A getter: every call builds a new view model through its factory.
     */
    private val viewModel get() = ReviewViewModelFactory(context).create(ReviewViewModel::class.java)

    @Test
    fun oneReviewIsRead() {
        val review = answer { done -> viewModel.loadReview("1001", "r-2", done, done) } as ProductReviewResponse
        assertEquals(3, review.data!!.rating)
    }

    @Test
    fun voteOnAReviewIsCounted() {
        val vote = VoteAnswerRequestBody(AppConstants.APP_ID, "1001", "ann@example.com", "down")
        // A down vote returns the whole review list; r-1 is found in it and must carry exactly one
        // down vote.
        val list = answer { done -> viewModel.voteAnswer("r-1", vote, done, done) } as ReviewListResponse
        assertEquals(1, list.data!!.reviews!!.first { it.id == "r-1" }.downvotes)
    }

    @Test
    fun eachReviewEarnsItsPoints() {
        val first = answer { done -> viewModel.redeemEarnPoints("ann@example.com", "review", done, done) } as RedeemPointsResponse
        val second = answer { done -> viewModel.redeemEarnPoints("ann@example.com", "review", done, done) } as RedeemPointsResponse
        // Each review earns 50: the balance is 130 after the first call and 180 after the second,
        // so a repeated earn is counted again.
        assertEquals(listOf(130, 180), listOf(first.points, second.points))
    }
}
