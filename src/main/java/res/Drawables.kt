package res

/** Drawable resources under the names the code uses. */
object Drawables {
    const val p_transparent = R.drawable.p_transparent
}
