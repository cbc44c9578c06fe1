package res

/** Menu resources under the names the code uses. */
object MenuRes {
    const val myaccount_logout_menu = R.menu.myaccount_logout_menu
}
