package wa

/** The app's texts. */
object StringRes {
    val no_internet = R.string.no_internet
    val please_make_sure_you_are_connected_to_an_active = R.string.please_make_sure_you_are_connected_to_an_active
    val retry = R.string.retry
    val str_yesterday = R.string.str_yesterday
    val str_today = R.string.str_today
    val str_shopifySdk_appUpdate_title = R.string.str_shopifySdk_appUpdate_title
    val str_shopifySdk_appUpdate_desc = R.string.str_shopifySdk_appUpdate_desc
    val alert_positive_ok = R.string.alert_positive_ok
    val alert_positive_yes = R.string.alert_positive_yes
    val alert_negtive_no = R.string.alert_negtive_no
    val label_total = R.string.label_total
    val blynk_btn_reservation_proceed_checkout = R.string.blynk_btn_reservation_proceed_checkout
    val ok_button_title = R.string.ok_button_title
    // The preview app's client profile.
    val str_live_video_permission = R.string.str_live_video_permission
    val sneak_peek_and_live_versions = R.string.sneak_peek_and_live_versions
    val title_user_blocked = R.string.title_user_blocked
    val message_user_blocked = R.string.message_user_blocked
    val str_push_notification_disabled = R.string.str_push_notification_disabled
    val enable_chucker_text = R.string.enable_chucker_text
    val logout_warning_message = R.string.logout_warning_message
    val invalid_play_store_link = R.string.invalid_play_store_link
    val dynamic_url_reset_msg = R.string.dynamic_url_reset_msg
    val dynamic_url_changed_msg = R.string.dynamic_url_changed_msg
    val dynamic_url_invalid_msg = R.string.dynamic_url_invalid_msg

    // The sign-in screens' texts.
    val email_hint = R.string.email_hint
    val confirm_your_number = R.string.confirm_your_number
    val enter_the_6_digit_code = R.string.enter_the_6_digit_code
    val str_bottomsheet_submit = R.string.str_bottomsheet_submit
    val continue_button_title = R.string.continue_button_title
    val resend_code_timer = R.string.resend_code_timer
    val resend_code = R.string.resend_code
    val login_failed_please_try_again_after_sometime_or_use_a_different_login = R.string.login_failed_please_try_again_after_sometime_or_use_a_different_login
    val enter_otp_error_msg = R.string.enter_otp_error_msg
    val reload_app_message = R.string.reload_app_message
    val login_limit_exceeded_msg = R.string.login_limit_exceeded_msg
    val invalid_credentials_message = R.string.invalid_credentials_message
    val phone_has_already_been_taken = R.string.phone_has_already_been_taken
    val str_registration_success = R.string.str_registration_success
    val title_activity_login = R.string.title_activity_login
    val already_account = R.string.already_account
    val title_activity_register = R.string.title_activity_register
    val firstname_hint = R.string.firstname_hint
    val lastname_hint = R.string.lastname_hint
    val password_hint = R.string.password_hint
    val register_page_hint_nick_name = R.string.register_page_hint_nick_name
    val phonenumber_hint = R.string.phonenumber_hint
    val proceed_text = R.string.proceed_text
    val reg_error_message = R.string.reg_error_message
    val enter_all_fields_text = R.string.enter_all_fields_text
    val enter_your_first_name_message = R.string.enter_your_first_name_message
    val enter_your_last_name_message = R.string.enter_your_last_name_message
    val enter_your_email_message = R.string.enter_your_email_message
    val enter_your_password_message = R.string.enter_your_password_message
    val register_page_alert_msg_invalid_password = R.string.register_page_alert_msg_invalid_password
    val invalid_email_message = R.string.invalid_email_message
    val please_check_the_privacy_policy = R.string.please_check_the_privacy_policy
    val please_check_the_terms_and_conditions = R.string.please_check_the_terms_and_conditions
    val enter_phone_message = R.string.enter_phone_message
    val enter_country_message = R.string.enter_country_message
}
