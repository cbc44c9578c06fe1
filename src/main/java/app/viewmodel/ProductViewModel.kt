/*
 * Forwards product detail, question, answer-vote and points-redemption requests to
 * ProductRepository. Every method follows one shape: check connectivity, then subscribe with the
 * error handler first and the success handler second. When offline, errorBlock receives a NO
 * INTERNET CONNECTION Throwable synchronously and the repository is not called. No state is kept
 * between calls.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.model.response.ProductResponse
import com.qualaro.robin.kotlin.data.model.response.RedeemResponse
import okhttp3.ResponseBody
import repository.ProductRepository
import requestbody.AskQuestionRequestBody
import requestbody.VoteAnswerRequestBody

class ProductViewModel(private val repository: ProductRepository) : ViewModel() {
    fun fetchProduct(
        productId: String,
        successBlock: (ProductResponse) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()){
            repository.getProduct(productId)
                .subscribe(
                    { errorBlock(it) },
                    { successBlock(it) },
                )
        }else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /**
     * The success callback receives the raw ResponseBody, which this method passes through unread
     * and leaves for the caller to consume.
     */
    fun askQuestion(
        askQuestionRequestBody: AskQuestionRequestBody,
        successBlock: (ResponseBody) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()){
            repository.askQuestion(askQuestionRequestBody)
                .subscribe(
                    { errorBlock(it) },
                    { successBlock(it) },
                )
        }else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /**
     * answerId and the request body are passed to the repository separately. The success callback
     * gets a ProductResponse, the same type that fetchProduct returns.
     */
    fun voteAnswer(
        answerId: Int,
        voteAnswerRequestBody: VoteAnswerRequestBody,
        successBlock: (ProductResponse) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()){
            repository.voteAnswer(answerId,voteAnswerRequestBody)
                .subscribe(
                    { errorBlock(it) },
                    { successBlock(it) },
                )
        }else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /**
     * email and ruleType reach the repository unchanged. No validation happens here, so an empty
     * value is sent as it is.
     */
    fun redeemEarnPoints(
        email: String,
        ruleType: String,
        onRedeemEarnPointsSuccess: (RedeemResponse) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()){
            repository.redeemEarnPoints(email,ruleType)
                .subscribe(
                    { errorBlock(it) },
                    { onRedeemEarnPointsSuccess(it) },
                )
        }else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

}
