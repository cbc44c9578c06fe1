package res

/** Style resources under the names the code uses. */
object Styles {
    const val customAlert = R.style.customAlert
}
