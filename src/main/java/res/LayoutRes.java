package res;

/** Layouts under the names the product page uses. */
public final class LayoutRes {
    public static final int layout_alert_quadpay = R.layout.layout_alert_quadpay;
    public static final int template_custom_para = R.layout.template_custom_para;
    public static final int template_progress_popup = R.layout.template_progress_popup;
}
