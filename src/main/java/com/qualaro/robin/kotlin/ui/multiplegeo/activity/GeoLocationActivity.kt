package com.qualaro.robin.kotlin.ui.multiplegeo.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.robin.R

/** The screen the launch opens for this step; it shows its title until its content is built. */
class GeoLocationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        title = javaClass.simpleName
    }
}
