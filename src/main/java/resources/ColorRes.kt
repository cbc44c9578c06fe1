package resources

/** The app's colours, under the names the product lists use. */
object ColorRes {
    const val very_light_grey = R.color.very_light_grey
    const val transparent = R.color.transparent
    const val white = R.color.white
    const val light_grey = R.color.light_grey
    const val dark_grey = R.color.dark_grey
    const val primary_text_color = R.color.primary_text_color
}
