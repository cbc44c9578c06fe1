/*
 * Wires the form's send button to AdminViewModel. validatePushNotification checks the inputs
 * first, and only when it passes is sendPushNotification called with the title, message and both
 * platform flags. On success the first sent push's title is shown, then sendInAppPush fetches
 * pushes that AppUtils posts as local notifications on this device. A failure at either step
 * writes its message into the status view.
 */
package com.qualaro.robin.kotlin.ui.clientprofile.activity

import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.helpers.AppUtils
import app.viewmodel.AdminViewModel
import app.viewmodel.InAppPushNotificationResponse
import factory.ClientViewModelFactory
import com.google.android.material.textfield.TextInputEditText
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.data.model.response.PushNotificationResponse
import requests.PushNotification

/**
 * The admin's push to the previewed client app's devices: title, message and platforms are checked, the push
 * is sent, then posted on this device as a notification when it is for Android.
 */
class PushNotificationActivity : AppCompatActivity() {
    /**
     * Built on first use, which is the first tap of the send button.
     */
    private val viewModel: AdminViewModel by lazy {
        ViewModelProvider(this, ClientViewModelFactory(this))[AdminViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.push_notification)
        val title = findViewById<TextInputEditText>(R.id.et_push_title)
        val message = findViewById<TextInputEditText>(R.id.et_push_message)
        val android = findViewById<CheckBox>(R.id.cb_push_android)
        val ios = findViewById<CheckBox>(R.id.cb_push_ios)
        val status = findViewById<TextView>(R.id.tv_push_status)
        findViewById<TextView>(R.id.btn_send_push).setOnClickListener {
            // Nothing is sent when validation returns false.
            if (viewModel.validatePushNotification(title, message, android.isChecked, ios.isChecked, this)) {
                viewModel.sendPushNotification(
                    PushNotification(title.text.toString(), message.text.toString(), android.isChecked, ios.isChecked),
                    { sent ->
                        status.text = getString(R.string.push_sent, sent.data.firstOrNull()?.title)
                        // The in-app push is requested only after the send succeeds, because it
                        // runs inside the send's success callback.
                        viewModel.sendInAppPush(object : InAppPushNotificationResponse {
                            override fun onSuccess(response: PushNotificationResponse) {
                                // The qualified this is needed here, since a plain this means the
                                // anonymous callback object.
                                AppUtils.createLocalNotifications(this@PushNotificationActivity, response)
                            }

                            override fun onFailure(error: Throwable) {
                                // A null error message leaves the status text empty.
                                status.text = error.message
                            }
                        })
                    },
                    { status.text = it.message }
                )
            }
        }
    }
}
