package com.qualaro.model

/** The app's settings, under the name the admin view model reads them by. */
typealias StoreConfig = AppConstants
