/*
 * Shows a product's title and its questions with answers above a form with name, e-mail, question
 * and an ask button, all in one scrolling column built in code. load fetches the product through
 * ProductViewModel, and show rebuilds the questions block. load runs at start and again after each
 * successful question, so the list is fetched anew. Name and e-mail start from the signed-in user
 * if there is one. Errors from either call are shown as toasts.
 */
package com.qualaro.robin.kotlin.ui.productdetails.activity

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.ProductViewModel
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.data.model.response.ProductResponse
import com.qualaro.utils.LanguageUtils
import com.qualaro.utils.ViewUtils
import factory.ProductViewModelFactory
import requestbody.AskQuestionRequestBody
import translations.CartStrings

/** A product's questions and answers (extra productId), and a question to ask through ProductViewModel. */
class AskQuestionActivity : AppCompatActivity() {
    private lateinit var viewModel: ProductViewModel
    private val questions by lazy { LinearLayout(this).apply { orientation = LinearLayout.VERTICAL } }
    /**
     * A getter, so each read takes the intent's extra; an absent extra gives "", which is then
     * sent to both the fetch and the question.
     */
    private val productId get() = intent.getStringExtra("productId") ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, ProductViewModelFactory(this))[ProductViewModel::class.java]
        val user = UserSession.getCurrentUser()
        // Empty when no one is signed in, as is the e-mail below.
        val name = EditText(this).apply { hint = getString(R.string.name_hint); setText(user?.firstName ?: "") }
        val email = EditText(this).apply { hint = LanguageUtils.fetchTranslation(CartStrings.emailHintKey(), getString(R.string.email_hint)); setText(user?.email ?: "") }
        val question = EditText(this).apply { hint = getString(R.string.question_hint) }
        val ask = Button(this).apply { setText(R.string.ask_button_title) }
        ask.setOnClickListener {
            // Fields are sent as typed; this screen does no trimming or empty checks.
            val body = AskQuestionRequestBody(AppConstants.APP_ID, productId, email.text.toString(), name.text.toString(), question.text.toString())
            // On success only the question box is cleared; name and e-mail are kept for the next
            // question.
            viewModel.askQuestion(body, { question.setText(""); load() }, { ViewUtils.showToast(this, ViewUtils.errorMessage(it)) })
        }
        setContentView(ScrollView(this).apply {
            addView(LinearLayout(this@AskQuestionActivity).apply {
                orientation = LinearLayout.VERTICAL
                // The questions block comes first, so it sits above the form.
                listOf(questions, name, email, question, ask).forEach { addView(it) }
            })
        })
        load()
    }

    private fun load() = viewModel.fetchProduct(productId, ::show) { ViewUtils.showToast(this, ViewUtils.errorMessage(it)) }

    private fun show(product: ProductResponse) {
        // Cleared first because show runs again on every reload.
        questions.removeAllViews()
        questions.addView(TextView(this).apply { text = product.data?.title ?: "" })
        for (q in product.data?.questions.orEmpty()) {
            questions.addView(TextView(this).apply {
                // One text block per question: the question line, then one line per answer, so a
                // question with two answers gives three lines; no answers gives just the question
                // line.
                text = (listOf(getString(R.string.question_line, q.question)) + q.answers.orEmpty().map { getString(R.string.answer_line, it.answer) }).joinToString("\n")
            })
        }
    }
}
