package wa

/** The app's screen-transition animations. */
object AnimRes {
    val slide_in_left = R.anim.slide_in_left
    val slide_out_right = R.anim.slide_out_right
    val slide_in_right = R.anim.slide_in_right
    val slide_out_left = R.anim.slide_out_left
}
