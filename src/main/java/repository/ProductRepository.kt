/*
 * Wraps the product-page endpoints of BackendApi in ApiCall, each scoped to AppConstants.APP_ID.
 */
package repository

import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.model.response.ProductResponse
import com.qualaro.robin.kotlin.data.model.response.RedeemResponse
import helpers.ApiCall
import network.BackendApi
import okhttp3.ResponseBody
import requestbody.AskQuestionRequestBody
import requestbody.VoteAnswerRequestBody

/** A product's page data on the back end: the product with its Q&A, questions, votes, and points earned. */
class ProductRepository(private val api: BackendApi) {

    fun getProduct(productId: String): ApiCall<ProductResponse> =
        ApiCall { api.product(AppConstants.APP_ID, productId) }

    /**
     * The product id in the path comes from the request body, and a null productId becomes an
     * empty string.
     */
    fun askQuestion(request: AskQuestionRequestBody): ApiCall<ResponseBody> =
        ApiCall { api.askQuestion(AppConstants.APP_ID, request.productId.orEmpty(), request) }

    /**
     * A vote returns a ProductResponse, the same type getProduct returns.
     */
    fun voteAnswer(answerId: Int, request: VoteAnswerRequestBody): ApiCall<ProductResponse> =
        ApiCall { api.voteAnswer(AppConstants.APP_ID, answerId, request) }

    /**
     * The e-mail and rule type are sent as a two-key map rather than a request class.
     */
    fun redeemEarnPoints(email: String, ruleType: String): ApiCall<RedeemResponse> =
        ApiCall { api.earnRulePoints(AppConstants.APP_ID, mapOf("email" to email, "ruleType" to ruleType)) }
}
