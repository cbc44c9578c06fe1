package com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkAudienceView.activity

import androidx.appcompat.app.AppCompatActivity

/** Placeholder: the real screen comes with its own issue. */
class BlynkAudienceLiveVideoActivity : AppCompatActivity()
