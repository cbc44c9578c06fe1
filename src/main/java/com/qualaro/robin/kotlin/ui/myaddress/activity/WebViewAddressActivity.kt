package com.qualaro.robin.kotlin.ui.myaddress.activity

import androidx.appcompat.app.AppCompatActivity

/** Placeholder: the real screen comes with its own issue. */
class WebViewAddressActivity : AppCompatActivity()
