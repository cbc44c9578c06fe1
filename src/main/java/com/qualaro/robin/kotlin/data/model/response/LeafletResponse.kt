package com.qualaro.robin.kotlin.data.model.response

/** A price-testing session: the device's id and the token its next update must send. */
data class LeafletResponse(val sessionToken: String, val deviceId: String)
