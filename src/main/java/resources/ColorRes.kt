package resources

/** The app's colours, under the names the product lists and the sign-in screens use. */
object ColorRes {
    const val very_light_grey = R.color.very_light_grey
    const val transparent = R.color.transparent
    const val white = R.color.white
    const val light_grey = R.color.light_grey
    const val dark_grey = R.color.dark_grey
    const val primary_text_color = R.color.primary_text_color
    // The order status colours of the account screen.
    const val order_status_pending = R.color.order_status_pending
    const val order_status_refunded = R.color.order_status_refunded
    const val order_status_voided = R.color.order_status_voided
    const val order_status_paid = R.color.order_status_paid
    const val gray = R.color.gray
}
