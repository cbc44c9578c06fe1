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
}
