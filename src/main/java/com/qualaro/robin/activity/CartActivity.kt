package com.qualaro.robin.activity

import androidx.appcompat.app.AppCompatActivity

/** Placeholder: the real screen comes with its own issue. */
class CartActivity : AppCompatActivity()
