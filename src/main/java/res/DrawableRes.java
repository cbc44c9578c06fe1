package res;

/** Drawable resources under the names the product page uses. */
public final class DrawableRes {
    public static final int ic_add_black = R.drawable.ic_add_black;
    public static final int ic_remove_black = R.drawable.ic_remove_black;
}
