package com.qualaro.utils

/** The analytics facade under the names the sign-in screens use for it. */
typealias AnalyticsUtils = AppUtils

typealias UserTracker = AppUtils

typealias UserIdentity = AppUtils
