/*
 * Uses the preview layout as a sign-in screen. The admin types an app id, and the primary button
 * asks AppViewModel for the matching client apps; clients fetched at start are shown if there are
 * any. The companion's showClients and showError fill the same views as PreviewSearchListActivity,
 * so both screens show results alike. Tapping a client saves it, then logs it, opens
 * ClientProfileActivityKt with its app id and finishes the calling screen.
 */
package com.qualaro.robin.kotlin.ui.preview.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.AppViewModel
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.data.model.response.Client
import com.qualaro.robin.kotlin.ui.clientprofile.activity.ClientProfileActivityKt
import com.qualaro.utils.ViewUtils
import factory.AppViewModelFactory

/**
 * The preview app's first screen: the admin signs in with a client app's id and picks the app to preview; the
 * apps opened before are listed to pick again.
 * Five taps on the title switch developer mode, which opens the search over all client apps.
 */
class PreviewActivityKt : AppCompatActivity() {
    /**
     * Lazy, so the provider is first built when onCreate uses it.
     */
    private val viewModel: AppViewModel by lazy {
        ViewModelProvider(this, AppViewModelFactory())[AppViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.preview)
        val title = findViewById<TextView>(R.id.tv_preview_title)
        val appId = findViewById<EditText>(R.id.et_preview_query)
        title.setText(R.string.preview_sign_in_title)
        appId.setHint(R.string.preview_app_id_hint)
        // Every tap goes to toggleDeveloperMode, which calls the first lambda when the mode turns
        // on and the second when it turns off; this screen keeps no count itself.
        title.setOnClickListener {
            viewModel.toggleDeveloperMode(
                {
                    Toast.makeText(this, R.string.developer_mode_on, Toast.LENGTH_SHORT).show()
                    startActivity(Intent(this, PreviewSearchListActivity::class.java))
                },
                { Toast.makeText(this, R.string.developer_mode_off, Toast.LENGTH_SHORT).show() }
            )
        }
        // An empty result leaves the screen as it is, and the empty error lambda means a failed
        // fetch shows nothing.
        viewModel.fetchAllOrders({ if (it.isNotEmpty()) showClients(this, viewModel, it) }, {})
        findViewById<Button>(R.id.btn_preview_primary).apply {
            setText(R.string.preview_sign_in)
            setOnClickListener {
                // The last argument gives the view model the localized invalid-credentials text; a
                // null result value is treated as an empty list, which shows the no-results
                // message.
                viewModel.fetchOrdersWithCredentials(
                    appId.text.toString().trim(),
                    { clients -> showClients(this@PreviewActivityKt, viewModel, clients.value.orEmpty()) },
                    { showError(this@PreviewActivityKt, it) },
                    getString(R.string.invalid_app_credentials)
                )
            }
        }
    }

    companion object {
        /** Lists the client apps; a tap saves the chosen one and opens its profile. */
        fun showClients(activity: Activity, viewModel: AppViewModel, clients: List<Client>) {
            // Hides an earlier error before new results are drawn.
            activity.findViewById<View>(R.id.tv_preview_error).visibility = View.GONE
            val list = activity.findViewById<LinearLayout>(R.id.ll_preview_clients)
            list.removeAllViews()
            // An empty list shows the no-results text through showError; the loop below then adds
            // nothing.
            if (clients.isEmpty()) showError(activity, Throwable(activity.getString(R.string.preview_no_results)))
            for (client in clients) {
                list.addView(TextView(activity).apply {
                    text = "${client.name} (${client.appid})"
                    // 24 pixels above and below each row.
                    setPadding(0, 24, 0, 24)
                    setOnClickListener {
                        // The profile opens only after saveClient calls back, so the next screen
                        // starts once the save has reported.
                        viewModel.saveClient(client) {
                            viewModel.logClientDetails(client)
                            activity.startActivity(
                                Intent(activity, ClientProfileActivityKt::class.java).putExtra("APP_ID", client.appid)
                            )
                            // Finishes the sign-in or search screen that called this.
                            activity.finish()
                        }
                    }
                })
            }
        }

        fun showError(activity: Activity, error: Throwable) {
            // Clears listed clients so results and an error are never shown together.
            activity.findViewById<LinearLayout>(R.id.ll_preview_clients).removeAllViews()
            activity.findViewById<TextView>(R.id.tv_preview_error).apply {
                text = ViewUtils.errorMessage(error)
                visibility = View.VISIBLE
            }
        }
    }
}
