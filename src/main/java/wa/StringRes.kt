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
}
