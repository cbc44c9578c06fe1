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
    const val generic_error_message = R.string.generic_error_message
    const val label_rate = R.string.label_rate
    const val label_rate_msg_1 = R.string.label_rate_msg_1
    const val label_rate_msg_2 = R.string.label_rate_msg_2
    const val alert_positive_yes = R.string.alert_positive_yes
    const val alert_no_thanks = R.string.alert_no_thanks
    const val alert_remind_later = R.string.alert_remind_later
    const val choose_options = R.string.choose_options
    const val add_to_cart = R.string.add_to_cart
    const val in_cart = R.string.in_cart
    const val remove_cart = R.string.remove_cart
    const val upate_cart = R.string.upate_cart
    const val out_of_stock_text = R.string.out_of_stock_text
    const val toast_cart_product_removed = R.string.toast_cart_product_removed
    const val toast_cart_product_added = R.string.toast_cart_product_added
    const val toast_cart_quantity_message = R.string.toast_cart_quantity_message
    const val toast_cart_quantity_limit_restricted = R.string.toast_cart_quantity_limit_restricted
    const val toast_product_quantity_limit_reached = R.string.toast_product_quantity_limit_reached
    const val item_added_wishlist = R.string.item_added_wishlist
    const val item_removed_wishlist = R.string.item_removed_wishlist
    const val reset_password_message = R.string.reset_password_message
    const val reset_psswd_link_text = R.string.reset_psswd_link_text
    const val ok_button_title = R.string.ok_button_title
    const val title_reset_password = R.string.title_reset_password
    const val email_hint = R.string.email_hint
    const val enter_your_email_message = R.string.enter_your_email_message
    const val invalid_email_message = R.string.invalid_email_message
    const val title_message_text = R.string.title_message_text
    const val generic_create_order_error_message = R.string.generic_create_order_error_message
    const val reload_app_message = R.string.reload_app_message
    // The account screen.
    const val my_orders_title_text = R.string.my_orders_title_text
    const val label_date = R.string.label_date
    const val label_total = R.string.label_total
    const val order_id_label = R.string.order_id_label
    const val order_status_label = R.string.order_status_label
    const val my_address_label = R.string.my_address_label
    const val delete_account_text = R.string.delete_account_text
    const val my_account_membership_text = R.string.my_account_membership_text
    const val my_rewards_title_text = R.string.my_rewards_title_text
    const val logout_warning_message = R.string.logout_warning_message
    const val alert_negtive_no = R.string.alert_negtive_no
    const val delete_account_warning_message = R.string.delete_account_warning_message
    const val default_address = R.string.default_address
    const val sandbox_mode_disabled = R.string.sandbox_mode_disabled
    const val sandbox_mode_enabled = R.string.sandbox_mode_enabled
    const val sandbox_mode_confirm_msg = R.string.sandbox_mode_confirm_msg
    // The address form.
    const val enter_first_name_message = R.string.enter_first_name_message
    const val enter_last_name_message = R.string.enter_last_name_message
    const val enter_address_message = R.string.enter_address_message
    const val enter_city_message = R.string.enter_city_message
    const val enter_state_message = R.string.enter_state_message
    const val enter_phone_message = R.string.enter_phone_message
    const val enter_zipcode_message = R.string.enter_zipcode_message
    const val firstname_hint = R.string.firstname_hint
    const val lastname_hint = R.string.lastname_hint
    const val address1_hint = R.string.address1_hint
    const val address2_hint = R.string.address2_hint
    const val city_hint = R.string.city_hint
    const val state_hint = R.string.state_hint
    const val zipcode_hint = R.string.zipcode_hint
    const val phonenumber_hint = R.string.phonenumber_hint
}
