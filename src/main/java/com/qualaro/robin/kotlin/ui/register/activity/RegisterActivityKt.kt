/*
 * Puts a RegisterFragmentKt in the fragment container; unlike the login host, it sets no fields on
 * the fragment.
 */
package com.qualaro.robin.kotlin.ui.register.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.ui.register.fragment.RegisterFragmentKt

/** Hosts the register screen, which reads the extras "source", "productid" and "guestcheckout". */
class RegisterActivityKt : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment)
        // Only on a fresh start, since the fragment manager restores the fragment after
        // recreation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, RegisterFragmentKt()).commit()
        }
    }
}
