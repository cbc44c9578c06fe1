package resources

/**
 * Drawables that SDK configuration names by id.
 */
object AppDrawableIds {
    val ic_launcher = R.drawable.ic_launcher
    val my_account = R.drawable.my_account
}
