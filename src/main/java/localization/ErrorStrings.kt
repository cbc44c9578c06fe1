package localization

/** Translation keys of the login errors. */
object ErrorStrings {
    @JvmStatic fun loginLimitExceededMessage() = "login_limit_exceeded_msg"
    @JvmStatic fun invalidCredentialsMessage() = "invalid_credentials_message"
}
