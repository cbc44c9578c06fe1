package com.qualaro.utils

/** The login steps under the name the OTP screen uses for them. */
typealias CommonAppUtils = CommonUtils
