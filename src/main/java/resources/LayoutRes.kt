package resources

/** The app's layouts, under the names the product lists and the progress dialogs use. */
object LayoutRes {
    const val blynk_template_product_horizontallist = R.layout.blynk_template_product_horizontallist
    const val layout_progress_loader = R.layout.layout_progress_loader
    const val template_progress_popup = R.layout.template_progress_popup
}
