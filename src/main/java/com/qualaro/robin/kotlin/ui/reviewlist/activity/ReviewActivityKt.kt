/*
 * Shows one product's reviews in a vertical list, built in code inside a ScrollView. onCreate asks
 * the view model for page 1, and show renders each page when it arrives. Page 1 rebuilds the list
 * with a rating summary and a write-review button. A later page first removes the previous "more"
 * button, then appends its reviews. A vote, and a return from the write-review screen with
 * RESULT_OK, both reload from page 1.
 */
package com.qualaro.robin.kotlin.ui.reviewlist.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.ReviewViewModel
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.data.model.response.ReviewListResponse
import com.qualaro.robin.kotlin.ui.productreview.activity.ProductReviewActivityKt
import com.qualaro.robin.kotlin.ui.reviewlist.fragment.ReviewFragmentKt
import com.qualaro.utils.LanguageUtils
import com.qualaro.utils.ViewUtils
import factory.ReviewViewModelFactory
import localization.Localization
import requestbody.VoteAnswerRequestBody

/** The reviews of the product ReviewFragmentKt.selectedProduct, page by page, with a vote on each and the way to write one. */
class ReviewActivityKt : AppCompatActivity() {
    private lateinit var viewModel: ReviewViewModel
    private lateinit var list: LinearLayout
    /**
     * A getter, so the shared selected product is read again on every call; with no product set
     * the id is "".
     */
    private val productId get() = ReviewFragmentKt.selectedProduct?.productID ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, ReviewViewModelFactory(this))[ReviewViewModel::class.java]
        list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(ScrollView(this).apply { addView(list) })
        load(1, "")
    }

    /**
     * The page number is carried into the success callback so show knows whether to rebuild the
     * list or append to it; a failure only shows a toast and leaves the list as it was.
     */
    private fun load(page: Int, cursor: String) =
        viewModel.loadReviews(productId, page, cursor, { show(it, page) }, { ViewUtils.showToast(this, ViewUtils.errorMessage(it)) })

    private fun show(response: ReviewListResponse, page: Int) {
        // With no data nothing changes, so on a later page the old "more" button stays in place.
        val data = response.data ?: return
        if (page == 1) {
            list.removeAllViews()
            // A missing average or total shows as 0.0 or 0 in the summary.
            list.addView(TextView(this).apply { text = getString(R.string.reviews_summary, data.averageRating ?: 0.0, data.total ?: 0) })
            list.addView(Button(this).apply {
                text = LanguageUtils.fetchTranslation(Localization.INSTANCE.writeReviewTitle(), getString(R.string.write_review_title))
                setOnClickListener {
                    // Request code 101 is the one onActivityResult checks before reloading.
                    startActivityForResult(Intent(this@ReviewActivityKt, ProductReviewActivityKt::class.java).putExtra("productID", productId), 101)
                }
            })
        } else list.removeViewAt(list.childCount - 1)
        for (review in data.reviews.orEmpty()) {
            list.addView(TextView(this).apply { text = "${review.rating} ★ ${review.title}\n${review.message}\n${review.author}" })
            list.addView(Button(this).apply {
                text = getString(R.string.helpful_votes, review.upvotes ?: 0)
                setOnClickListener { vote(review.id ?: "") }
            })
        }
        // The last row loads the next page, when there is one.
        list.addView(Button(this).apply {
            setText(R.string.more_reviews)
            // Without a next cursor the button is hidden rather than left out, which keeps it as
            // the last child.
            visibility = if (data.nextCursor == null) View.GONE else View.VISIBLE
            // The click captures this response's page and cursor, so it asks for page + 1 after
            // this one.
            setOnClickListener { load(page + 1, data.nextCursor ?: "") }
        })
    }

    private fun vote(reviewId: String) {
        // The vote carries the app id, this product, the current customer's email ("" when nobody
        // is signed in) and a fixed "up".
        val body = VoteAnswerRequestBody(AppConstants.APP_ID, productId, UserSession.getCurrentUser()?.email ?: "", "up")
        // After a vote the list reloads from page 1, which drops any later pages already shown.
        viewModel.voteAnswer(reviewId, body, { load(1, "") }, { ViewUtils.showToast(this, ViewUtils.errorMessage(it)) })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the write-review screen (request 101) reloads; a cancel keeps the
        // list.
        if (requestCode == 101 && resultCode == RESULT_OK) load(1, "")
    }
}
