package tracking;

/** The screen name that cart events are logged under. */
public class TrackingHelper {
    public static final TrackingHelper Companion = new TrackingHelper();

    public String getScreenName() {
        return "product_page";
    }
}
