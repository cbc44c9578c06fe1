package resources

/** The app's animations: screen transitions and the wishlist heart's swap. */
object AnimRes {
    val slide_in_left = R.anim.slide_in_left
    val slide_out_right = R.anim.slide_out_right
    val slide_in_right = R.anim.slide_in_right
    val slide_out_left = R.anim.slide_out_left
    val zoom_out = R.anim.zoom_out
    val blynk_zoom_in = R.anim.blynk_zoom_in
}
