package resources

/** The app's layouts, under the names the product lists use. */
object LayoutRes {
    const val blynk_template_product_horizontallist = R.layout.blynk_template_product_horizontallist
}
