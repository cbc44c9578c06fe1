package resources


/** The app's font resources. */
object FontRes {
    val play = R.font.play
}
