/*
 * Votes twice on the same answer as the same customer, through a view model the factory builds,
 * and expects the second vote to add nothing.
 */
package app.viewmodel

import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.model.response.ProductResponse
import factory.ProductViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import requestbody.VoteAnswerRequestBody

/** ProductViewModel's vote on an answer against the back-end stand-in (the product's questions and asking one: ProductPageJobsTest). */
class ProductJobsTest : BackendJobs() {
    /**
     * A getter: each read builds a new view model, so the two votes go through two instances and
     * the once-per-customer rule can't rest on view-model state.
     */
    private val viewModel get() = ProductViewModelFactory(context).create(ProductViewModel::class.java)

    @Test
    fun voteCountsOncePerCustomer() {
        val vote = VoteAnswerRequestBody(AppConstants.APP_ID, "1001", "ann@example.com", "up")
        answer { done -> viewModel.voteAnswer(1, vote, done, done) }
        // The repeat still returns the whole product; the count read is the first answer of the
        // first question.
        val product = answer { done -> viewModel.voteAnswer(1, vote, done, done) } as ProductResponse
        assertEquals(4, product.data!!.questions!![0].answers!![0].upvotes)
    }
}
