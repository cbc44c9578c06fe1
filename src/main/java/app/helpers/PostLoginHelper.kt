package app.helpers

/** What runs once a customer is logged in, under the name the OTP screen uses. */
typealias PostLoginHelper = postlogin.PostLoginTasks
