package translations

/** Translation keys of the reset-password screen. */
object ResetStrings {
    fun titleKey() = "title_reset_password"
    fun messageKey() = "reset_password_message"
    fun linkTextKey() = "reset_psswd_link_text"
}
