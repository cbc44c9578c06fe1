package session;

/** Translation keys of the checkout labels. */
public class AppPreferences {
    public static final AppPreferences companion = new AppPreferences();

    public String getCheckoutButtonTitle() {
        return "checkout_button_title";
    }
}
