/*
 * Builds a vertical form in code with author, e-mail, rating, title and review fields plus a
 * submit button; author and e-mail are prefilled from the signed-in user. Submit packs the fields,
 * the app id and the "productID" extra into a ProductReviewBody for ReviewViewModel.submitReview.
 * On failure a toast shows the error and the form stays open.
 */
package com.qualaro.robin.kotlin.ui.productreview.activity

import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.ReviewViewModel
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.R
import com.qualaro.utils.LanguageUtils
import com.qualaro.utils.ViewUtils
import factory.ReviewViewModelFactory
import localization.LoginStrings
import request.ProductReviewBody
import translations.CartStrings

/** Writes a review of a product (extra productID) through ReviewViewModel; RESULT_OK once it is posted. */
class ProductReviewActivityKt : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(this, ReviewViewModelFactory(this))[ReviewViewModel::class.java]
        val user = UserSession.getCurrentUser()
        // Local helper for a field with a hint and starting text; null text becomes "".
        fun field(hint: String, value: String? = null) = EditText(this).apply { this.hint = hint; setText(value ?: "") }
        // First and last name joined with a space and trimmed, so a user with first name "Sam" and
        // no last name gives "Sam".
        val author = field(getString(R.string.name_hint), user?.let { "${it.firstName ?: ""} ${it.lastName ?: ""}".trim() })
        val email = field(LanguageUtils.fetchTranslation(CartStrings.emailHintKey(), getString(R.string.email_hint)), user?.email)
        // Opens a number keyboard for whole-number input.
        val rating = field(getString(R.string.rating_hint)).apply { inputType = InputType.TYPE_CLASS_NUMBER }
        val title = field(getString(R.string.review_title_hint))
        val message = field(getString(R.string.review_hint))
        val submit = Button(this).apply {
            // Translated submit title, falling back to the app's own string.
            text = LanguageUtils.fetchTranslation(LoginStrings.submitButtonTitle(), getString(R.string.str_bottomsheet_submit))
        }
        submit.setOnClickListener {
            val body = ProductReviewBody(AppConstants.APP_ID, author.text.toString(), email.text.toString(),
                intent.getStringExtra("productID"), rating.text.toString().toIntOrNull() ?: 0,
                title.text.toString(), message.text.toString())
            viewModel.submitReview(body, { setResult(RESULT_OK); finish() }, { ViewUtils.showToast(this, ViewUtils.errorMessage(it)) })
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            listOf(author, email, rating, title, message, submit).forEach { addView(it) }
        })
    }
}
