/*
 * Holds drawable ids from the generated R.drawable class as const vals. Each use inlines the
 * value, and Java code sees each one as a static final field.
 */
package resources

/** The app's drawables, under the names the product lists use. */
object DrawableRes {
    const val ic_baseline_favorite_36 = R.drawable.ic_baseline_favorite_36
    const val ic_baseline_favorite_border_36 = R.drawable.ic_baseline_favorite_border_36
    const val ic_delete = R.drawable.ic_delete
    const val ic_remove_circle_outline = R.drawable.ic_remove_circle_outline
    const val rounded_quantity_border = R.drawable.rounded_quantity_border
    const val sign_in_button = R.drawable.sign_in_button
    const val ic_done = R.drawable.ic_done
    const val ic_close = R.drawable.ic_close
    const val grid_border_line = R.drawable.grid_border_line
}
