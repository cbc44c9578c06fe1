package com.qualaro.robin.kotlin.data.model.response

/** The product page's name for the points answer: earning by a rule answers like every other points call. */
typealias RedeemResponse = RedeemPointsResponse
