package com.qualaro.robin.kotlin.ui.clientprofile.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.robin.kotlin.ui.clientprofile.fragment.ClientProfileFragmentKt

/** The preview app's profile of the chosen client app (intent extra APP_ID), shown by ClientProfileFragmentKt. */
class ClientProfileActivityKt : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, ClientProfileFragmentKt()).commit()
        }
    }
}
