package helpers;

/** Names of the app's screens in logged errors. */
public class ScreenNames {
    public enum Screen {
        PR("product_page");

        private final String value;

        Screen(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
