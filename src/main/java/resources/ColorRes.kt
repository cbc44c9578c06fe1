package resources

/** The app's colours, under the names the product lists use. */
object ColorRes {
    const val very_light_grey = R.color.very_light_grey
}
