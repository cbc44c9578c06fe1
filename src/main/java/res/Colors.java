package res;

/** Colour resources under the names the product page uses. */
public final class Colors {
    public static final int primary_text_color = R.color.primary_text_color;
    public static final int transparent = R.color.transparent;
}
