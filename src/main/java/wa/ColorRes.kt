package wa

/** The app's colours. */
object ColorRes {
    val dark_grey = R.color.dark_grey
    val gray = R.color.gray
    val transparent = R.color.transparent
    val white = R.color.white
}
