package res;

/** Style resources under the names the product page uses. */
public final class StyleRes {
    public static final int MyDialogTheme = R.style.MyDialogTheme;
}
