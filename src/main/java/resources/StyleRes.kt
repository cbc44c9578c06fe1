package resources


/** The app's styles. */
object StyleRes {
    val MyDialogTheme = R.style.MyDialogTheme
}
