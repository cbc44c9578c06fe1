package app.viewmodel

import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.model.response.ProductResponse
import com.qualaro.robin.kotlin.data.model.response.RedeemResponse
import factory.ProductViewModelFactory
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import requestbody.AskQuestionRequestBody
import requestbody.VoteAnswerRequestBody

/** ProductViewModel's product page jobs (product with Q&A, question, vote, points) against the back-end stand-in. */
class ProductJobsTest : BackendJobs() {
    private val viewModel get() = ProductViewModelFactory(context).create(ProductViewModel::class.java)

    @Test
    fun productComesWithItsQuestions() {
        val product = answer { done -> viewModel.fetchProduct("1001", done, done) } as ProductResponse
        assertEquals("Classic Tee", product.data!!.title)
        assertEquals(1, product.data!!.questions!!.size)
    }

    @Test
    fun askedQuestionJoinsTheProduct() {
        val request = AskQuestionRequestBody(AppConstants.APP_ID, "1001", "ann@example.com", "Ann", "Does it shrink?")
        val body = answer { done -> viewModel.askQuestion(request, done, done) } as ResponseBody
        assertEquals("Does it shrink?", JSONObject(body.string()).getJSONObject("question").getString("question"))
        val product = answer { done -> viewModel.fetchProduct("1001", done, done) } as ProductResponse
        assertEquals(2, product.data!!.questions!!.size)
    }

    @Test
    fun voteCountsOncePerCustomer() {
        val vote = VoteAnswerRequestBody(AppConstants.APP_ID, "1001", "ann@example.com", "up")
        answer { done -> viewModel.voteAnswer(1, vote, done, done) }
        val product = answer { done -> viewModel.voteAnswer(1, vote, done, done) } as ProductResponse
        assertEquals(4, product.data!!.questions!![0].answers!![0].upvotes)
    }
}
