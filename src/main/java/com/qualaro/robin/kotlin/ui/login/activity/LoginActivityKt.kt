/*
 * Puts a LoginFragmentKt in the fragment container and hands it the "source" extra, or an empty
 * string when the extra is absent.
 */
package com.qualaro.robin.kotlin.ui.login.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.ui.login.fragment.LoginFragmentKt

/** Hosts the login page; the intent's extra "source" says where the customer came from. */
class LoginActivityKt : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment)
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // replacing it here would start a new one.
        if (savedInstanceState == null) {
            val login = LoginFragmentKt()
            login.source = intent.getStringExtra("source").orEmpty()
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, login).commit()
        }
    }
}
