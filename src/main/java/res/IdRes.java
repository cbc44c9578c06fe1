/*
 * Gives view ids of the product page static int fields of their own, each read from the generated
 * R.id class. Code in the res package can then find views through these names. A field holds the
 * same int as its R.id entry, so findViewById with either name finds the same view.
 */
package res;

/** View ids of the product page under the names its code uses. */
public final class IdRes {
    /**
     * Each right-hand name must match an id declared in a layout. If that id is renamed or deleted
     * in the XML, this class stops compiling until the field is changed to match.
     */
    public static final int cart_badge = R.id.cart_badge;
    public static final int change_pincode_textview = R.id.change_pincode_textview;
    public static final int check_button = R.id.check_button;
    public static final int email_button = R.id.email_button;
    public static final int existing_pincode_layout = R.id.existing_pincode_layout;
    public static final int imgClose = R.id.imgClose;
    public static final int imgQuadPayPop = R.id.imgQuadPayPop;
    public static final int minus_container = R.id.minus_container;
    public static final int new_pincode_layout = R.id.new_pincode_layout;
    public static final int notify_email_edittext = R.id.notify_email_edittext;
    public static final int notify_frame_layout = R.id.notify_frame_layout;
    public static final int para_content = R.id.para_content;
    public static final int para_title = R.id.para_title;
    public static final int pincode_edittext = R.id.pincode_edittext;
    public static final int pincode_input_layout = R.id.pincode_input_layout;
    public static final int pincode_textview = R.id.pincode_textview;
    public static final int plus_container = R.id.plus_container;
    public static final int productDescriptionListWidget = R.id.productDescriptionListWidget;
    public static final int productDescriptionParent = R.id.productDescriptionParent;
    public static final int stickeyAddBtn = R.id.stickeyAddBtn;
    public static final int test_webview = R.id.test_webview;
    public static final int toolbar_back = R.id.toolbar_back;
    public static final int tvEmailToNotify = R.id.tvEmailToNotify;
    public static final int tvOutOfStock = R.id.tvOutOfStock;
    public static final int view_full_description_layout = R.id.view_full_description_layout;
    public static final int zipcodeValidator = R.id.zipcodeValidator;
}
