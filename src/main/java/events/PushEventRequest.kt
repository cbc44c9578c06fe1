package events

/** A push notification event for the back end. */
data class PushEventRequest(val eventName: String, val eventValue: String, val appId: String, val deviceId: String)
