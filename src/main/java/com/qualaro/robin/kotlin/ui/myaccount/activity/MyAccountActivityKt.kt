package com.qualaro.robin.kotlin.ui.myaccount.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.robin.kotlin.ui.myaccount.fragment.MyAccountFragmentKt

/** The customer's account on its own screen (intent extra "source"); its action bar carries the logout. */
class MyAccountActivityKt : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, MyAccountFragmentKt.newInstance(intent.getStringExtra("source"), null))
                .commit()
        }
    }
}
