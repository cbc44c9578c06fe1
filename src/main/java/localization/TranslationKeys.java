/*
 * Gives three fixed cart-message keys from one object reachable as INSTANCE, instance or
 * Companion, all three naming the same object.
 */
package localization;

/** Translation keys of the cart messages the product page shows. */
public class TranslationKeys {
    public static final TranslationKeys INSTANCE = new TranslationKeys();
    public static final TranslationKeys instance = INSTANCE;
    public static final TranslationKeys Companion = INSTANCE;

    public String getCartQuantityMessageKey() {
        return "cart_quantity_message_key";
    }

    public String getProductAddedKey() {
        return "product_added_key";
    }

    public String getUpdateCartKey() {
        return "update_cart_key";
    }
}
