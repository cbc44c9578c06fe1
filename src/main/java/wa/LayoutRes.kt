package wa

/** Layouts the helpers inflate. */
object LayoutRes {
    val layout_progress_loader = R.layout.layout_progress_loader
    val template_progress_popup = R.layout.template_progress_popup
}
