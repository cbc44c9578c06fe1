package oa

/** What was done within an event category, under the package name the OTP screen imports it from. */
typealias EventAction = events.EventAction
