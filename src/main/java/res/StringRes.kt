package res

/** String resources under the names the code uses. */
object StringRes {
    const val enter_valid_storeid_message = R.string.enter_valid_storeid_message
    const val maintanence_message = R.string.maintanence_message
    const val popup_title_message = R.string.popup_title_message
    const val retry = R.string.retry
    const val str_app_launching_soon = R.string.str_app_launching_soon
    const val no_internet_message = R.string.no_internet_message
    const val ok = R.string.ok
}
