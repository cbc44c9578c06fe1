package com.qualaro.robin.kotlin.data.model.response

/** The admin's account checks for the preview app: blocked, session length, and whether this version is too old. */
data class ForceUpdateResponse(val status: String = "", val data: AdminData? = null)

data class AdminData(
    val isUserBlocked: Boolean = false,
    val blockedAlertTitle: String? = null,
    val blockedAlertMessage: String? = null,
    val enableSessionExpiry: Boolean = false,
    val sessionDuration: Int = 0,
    val updateNeeded: Boolean = false,
    val alertTitle: String? = null,
    val alertMessage: String? = null,
    val playStoreLink: String? = null
)
