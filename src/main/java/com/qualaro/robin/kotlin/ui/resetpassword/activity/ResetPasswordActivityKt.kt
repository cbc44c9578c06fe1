package com.qualaro.robin.kotlin.ui.resetpassword.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.ui.resetpassword.fragment.ResetPasswordFragmentKt

/** Hosts the reset-password screen, which reads the extra "source" and finishes this on success. */
class ResetPasswordActivityKt : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, ResetPasswordFragmentKt()).commit()
        }
    }
}
