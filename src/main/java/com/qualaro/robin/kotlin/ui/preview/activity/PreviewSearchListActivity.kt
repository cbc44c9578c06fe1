/*
 * Reuses the preview layout as a search screen. The primary button runs AppViewModel.searchOrders
 * with the trimmed query. The secondary button, made visible here, looks the same text up as an
 * app id through fetchOrdersByAppId. Both send results to PreviewActivityKt's showClients and
 * failures to showError, so picking an app works as on the first screen and finishes this one.
 */
package com.qualaro.robin.kotlin.ui.preview.activity

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.AppViewModel
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.ui.preview.activity.PreviewActivityKt.Companion.showClients
import com.qualaro.robin.kotlin.ui.preview.activity.PreviewActivityKt.Companion.showError
import factory.AppViewModelFactory

/** Developer mode's search over all client apps, by name or app id; a tap opens the chosen app's profile. */
class PreviewSearchListActivity : AppCompatActivity() {
    private val viewModel: AppViewModel by lazy {
        ViewModelProvider(this, AppViewModelFactory())[AppViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.preview)
        val query = findViewById<EditText>(R.id.et_preview_query)
        findViewById<TextView>(R.id.tv_preview_title).setText(R.string.preview_search_title)
        query.setHint(R.string.preview_search_hint)
        findViewById<Button>(R.id.btn_preview_primary).apply {
            setText(R.string.preview_search)
            setOnClickListener {
                // A null result value is treated as empty, which shows the no-results message.
                viewModel.searchOrders(query.text.toString().trim(),
                    { showClients(this@PreviewSearchListActivity, viewModel, it.value.orEmpty()) },
                    { showError(this@PreviewSearchListActivity, it) })
            }
        }
        findViewById<Button>(R.id.btn_preview_secondary).apply {
            setText(R.string.preview_open_by_app_id)
            // Only this screen shows the secondary button; the sign-in screen leaves it as the
            // layout sets it.
            visibility = android.view.View.VISIBLE
            setOnClickListener {
                viewModel.fetchOrdersByAppId(query.text.toString().trim(),
                    { showClients(this@PreviewSearchListActivity, viewModel, it.value.orEmpty()) },
                    { showError(this@PreviewSearchListActivity, it) })
            }
        }
    }
}
