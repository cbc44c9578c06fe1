package session;

import com.qualaro.utils.LanguageUtils;

/** The app user's session as the product page reads it: the chosen language. */
public class ClientSession {
    public static final ClientSession instance = new ClientSession();
    public static final ClientSession companion = instance;

    public String getLanguage() {
        return LanguageUtils.getLanguage();
    }

    /** Translation key of the checkout screen's title. */
    public String getPaymentMethodTitle() {
        return "payment_method_title";
    }
}
