/*
 * Returns the translation key of the buy-now button through one shared object, reached as
 * INSTANCE, instance or Companion.
 */
package translations;

/** Translation key of the buy-now button. */
public class BuyButtonTranslations {
    public static final BuyButtonTranslations INSTANCE = new BuyButtonTranslations();
    public static final BuyButtonTranslations instance = INSTANCE;
    public static final BuyButtonTranslations Companion = INSTANCE;

    public String buyButtonTitle() {
        return "buy_button_title";
    }
}
