/*
 * On create, two calls for AppConstants.APP_ID start together: one fills the summary view with
 * launch, device and push totals, the other fills the second view with one page of push analytics.
 * The page field holds the next page to ask for; each Next tap loads it and the success callback
 * moves it on. A failed call shows its error message in place of that view's text.
 */
package com.qualaro.robin.kotlin.ui.appanalytics.activity

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.AppAnalyticsViewModel
import com.qualaro.model.AppConstants
import com.qualaro.robin.R
import factory.AppViewModelFactory

/** The previewed client app's analytics: its launches, devices and pushes, then its pushes page by page. */
class AppAnalyticsActivityKt : AppCompatActivity() {
    private val viewModel: AppAnalyticsViewModel by lazy {
        ViewModelProvider(this, AppViewModelFactory())[AppAnalyticsViewModel::class.java]
    }
    /**
     * Set only from a successful response, so after a failed load the next tap asks for the same
     * page again.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_analytics)
        val summary = findViewById<TextView>(R.id.tv_analytics)
        viewModel.loadAppAnalytics(AppConstants.APP_ID, {
            val a = it.data
            summary.text = getString(R.string.analytics_summary, a.launches, a.directLaunches, a.pushLaunches,
                a.deeplinkLaunches, a.devices, a.pushesSent)
        }, { summary.text = it.message })
        loadPushPage()
        findViewById<Button>(R.id.btn_push_analytics_next).setOnClickListener { loadPushPage() }
    }

    /** Shows the next page of pushes, back to the first after the last. */
    private fun loadPushPage() {
        val pushes = findViewById<TextView>(R.id.tv_push_analytics)
        // The page number is sent as a string.
        viewModel.loadPushNotificationAnalytics(AppConstants.APP_ID, page.toString(), { response ->
            pushes.text = (listOf(getString(R.string.push_analytics_page, response.page, response.totalPages)) +
                response.data.map { getString(R.string.push_analytics_row, it.title, it.targeted, it.opened) })
                .joinToString("\n")
            // Example: page 2 of 3 sets page to 3, and page 3 of 3 wraps it back to 1.
            page = if (response.page < response.totalPages) response.page + 1 else 1
        }, { pushes.text = it.message })
    }
}
