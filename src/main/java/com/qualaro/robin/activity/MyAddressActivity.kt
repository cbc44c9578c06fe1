package com.qualaro.robin.activity

import com.qualaro.robin.kotlin.ui.myaddress.activity.MyAddressActivityKt

/** The customer's addresses, under the name the login screens open them by. */
class MyAddressActivity : MyAddressActivityKt()
