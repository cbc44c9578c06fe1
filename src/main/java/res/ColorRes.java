package res;

/** Colour resources under the names the product page uses. */
public final class ColorRes {
    public static final int out_of_stock_color = R.color.out_of_stock_color;
}
