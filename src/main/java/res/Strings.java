/*
 * Gives string resource ids int constants of their own, read from the generated R.string class.
 * The values are resource ids, not text, so a caller turns them into words with getString or a
 * view's setText.
 */
package res;

/** String resources under the names the product page uses. */
public final class Strings {
    /**
     * Each right-hand name must exist among the app's string resources. If a string is removed
     * from the XML, this class stops compiling until its field is removed too.
     */
    public static final int alert_message_permission_required = R.string.alert_message_permission_required;
    public static final int alert_message_supporting_format = R.string.alert_message_supporting_format;
    public static final int alert_title_permission_required = R.string.alert_title_permission_required;
    public static final int alert_upload_image = R.string.alert_upload_image;
    public static final int cross_sell_title = R.string.cross_sell_title;
    public static final int in_stock = R.string.in_stock;
    public static final int label_file_linked = R.string.label_file_linked;
    public static final int out_of_stock_text = R.string.out_of_stock_text;
    public static final int product_page_stock_availability_message = R.string.product_page_stock_availability_message;
    public static final int recently_viewed_label = R.string.recently_viewed_label;
    public static final int related_products_label = R.string.related_products_label;
    public static final int review_error = R.string.review_error;
    public static final int str_having_alert_submit = R.string.str_having_alert_submit;
    public static final int thanks_for_review = R.string.thanks_for_review;
    public static final int title_message_text = R.string.title_message_text;
    /**
     * These two share their names with keys in CartStrings. Here they are int resource ids, not
     * translation key strings, so the two cannot stand in for each other.
     */
    public static final int toast_cart_product_removed = R.string.toast_cart_product_removed;
    public static final int toast_cart_quantity_message = R.string.toast_cart_quantity_message;
}
