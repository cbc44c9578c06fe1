/*
 * Returns the fixed translation keys of the my-account screen. Each function yields a literal, so
 * the words shown come from whatever translation the caller looks the key up in.
 */
package translations

/** Translation keys of the my-account screen. */
object AccountTranslationKeys {
    fun myOrdersTitleKey() = "my_orders_title_text"
    fun dateLabelKey() = "label_date"
    fun totalLabelKey() = "label_total"
    fun orderIdLabelKey() = "order_id_label"
    fun orderStatusLabelKey() = "order_status_label"
    fun myAddressLabelKey() = "my_address_label"
    fun deleteAccountTextKey() = "delete_account_text"
    fun membershipTextKey() = "my_account_membership_text"
    fun rewardsTitleKey() = "my_rewards_title_text"
    fun logoutWarningKey() = "logout_warning_message"
    fun deleteAccountWarningKey() = "delete_account_warning_message"
}
