package com.qualaro.robin.kotlin.data.model.response

/** The points answer under the name the review view model uses. */
typealias RedeemPointsResponse = RedeemResponse
