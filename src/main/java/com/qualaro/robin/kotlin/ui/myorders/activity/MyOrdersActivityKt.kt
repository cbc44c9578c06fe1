package com.qualaro.robin.kotlin.ui.myorders.activity

import androidx.appcompat.app.AppCompatActivity

/** Placeholder: the real screen comes with its own issue. */
class MyOrdersActivityKt : AppCompatActivity()
