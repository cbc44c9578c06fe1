package resources

/** The app's colours, under the names the product lists use. */
object ColorRes {
    const val very_light_grey = R.color.very_light_grey
    const val transparent = R.color.transparent
    const val white = R.color.white
}
