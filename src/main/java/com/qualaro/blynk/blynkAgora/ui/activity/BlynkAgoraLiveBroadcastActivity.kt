package com.qualaro.blynk.blynkAgora.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.robin.R

/** The live broadcast that "go live" opens; the video service it streams to can't be had here, so it shows its title. */
class BlynkAgoraLiveBroadcastActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        title = javaClass.simpleName
    }
}
