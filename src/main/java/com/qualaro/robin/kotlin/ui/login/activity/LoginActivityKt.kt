package com.qualaro.robin.kotlin.ui.login.activity

import androidx.appcompat.app.AppCompatActivity

/** Placeholder: the real screen comes with its own issue. */
class LoginActivityKt : AppCompatActivity()
