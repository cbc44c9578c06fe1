package com.qualaro.robin.kotlin.data.model.response

/** The app id of the store that serves a domain (multi-geo store switcher). */
data class AppIdResponse(val appId: String)
