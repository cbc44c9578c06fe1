package localization

/** Translation keys of the rate-the-app prompt. */
object RatingTexts {
    fun rateMessageKey() = "rate_app_message"
    fun rateTitleKey() = "rate_app_title"
    fun rateNowKey() = "rate_app_now"
    fun noThanksKey() = "rate_app_no_thanks"
    fun remindLaterKey() = "rate_app_remind_later"
}
