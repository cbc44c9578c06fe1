package com.qualaro.robin.kotlin.data.model.response

/** A client app of the store platform, as the preview app's admin finds and opens it. */
data class Client(
    val appid: String = "",
    val name: String = "",
    val code: String = "",
    val customer_name: String = "",
    val desc: String = "",
    val email: String = "",
    val logo: String = "",
    val platform: String = "",
    val website: String = "",
    val links: ClientLinks = ClientLinks(),
    val always_authenticate_admin_login: Boolean = false,
    val hide_push_notification_tab: Boolean = false
)

/** The client app's store pages. */
data class ClientLinks(val android: String = "")
