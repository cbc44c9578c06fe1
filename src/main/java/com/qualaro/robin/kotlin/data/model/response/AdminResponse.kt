package com.qualaro.robin.kotlin.data.model.response

/** The client profile's name for the admin's account checks. */
typealias AdminResponse = ForceUpdateResponse
