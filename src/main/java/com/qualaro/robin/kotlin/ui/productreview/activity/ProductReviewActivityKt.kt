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
import com.qualaro.utils.ViewUtils
import factory.ReviewViewModelFactory
import request.ProductReviewBody

/** Writes a review of a product (extra productID) through ReviewViewModel; RESULT_OK once it is posted. */
class ProductReviewActivityKt : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(this, ReviewViewModelFactory(this))[ReviewViewModel::class.java]
        val user = UserSession.getCurrentUser()
        fun field(hint: String, value: String? = null) = EditText(this).apply { this.hint = hint; setText(value ?: "") }
        val author = field("Name", user?.let { "${it.firstName ?: ""} ${it.lastName ?: ""}".trim() })
        val email = field("E-mail", user?.email)
        val rating = field("Rating (1-5)").apply { inputType = InputType.TYPE_CLASS_NUMBER }
        val title = field("Title")
        val message = field("Review")
        val submit = Button(this).apply { text = "Submit" }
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
