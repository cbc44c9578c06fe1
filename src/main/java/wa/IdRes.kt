package wa

/** View ids the helpers look up. */
object IdRes {
    val loading_textview = R.id.loading_textview
}
