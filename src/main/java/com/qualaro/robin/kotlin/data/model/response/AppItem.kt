package com.qualaro.robin.kotlin.data.model.response

/** The client profile's name for a client app. */
typealias AppItem = Client
