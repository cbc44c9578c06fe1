package wa

/** The app's colours. */
object ColorRes {
    val dark_grey = R.color.dark_grey
}
