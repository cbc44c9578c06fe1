/*
 * Holds, as compile-time constants, the translation keys of the register screen's success message,
 * login prompt, buttons and title, and of its missing-field, short-password and invalid-email
 * alerts.
 */
package localization

/** Translation keys of the register screen. */
object AuthStrings {
    const val registerSuccessKey = "str_registration_success"
    const val loginKey = "title_activity_login"
    const val promptKey = "already_account"
    const val registerButtonKey = "register_page_button_title"
    const val titleKey = "title_activity_register"
    const val proceedKey = "proceed_text"
    const val enterAllKey = "enter_all_fields_text"
    const val shortPasswordKey = "register_page_alert_msg_invalid_password"
    const val invalidEmailKey = "invalid_email_message"
}
