package res

/** Drawable resources under the names the code uses. */
object Drawables {
    const val p_transparent = R.drawable.p_transparent
    const val ic_add_black = R.drawable.ic_add_black
    const val ic_remove_black = R.drawable.ic_remove_black
}
