package com.qualaro.robin.kotlin.data.model.response

/** The back end's answer to deleting a customer. */
data class UserDeleteResponse(val status: String, val message: String)
