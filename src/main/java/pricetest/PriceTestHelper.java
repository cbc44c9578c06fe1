/*
 * Holds one static cross-sell list for the whole process and returns that same mutable instance to
 * every caller; starting and resuming only set a shared flag.
 */
package pricetest;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The cross-sell products of the store's price test. */
public class PriceTestHelper {
    private static final List<String> crossSells = new ArrayList<>();
    private static boolean started;

    public static List<String> getCrossSells(Context context) {
        return crossSells;
    }

    public static void startCrossSell(Context context) {
        started = true;
    }

    public static void resumeCrossSell(Context context) {
        started = true;
    }
}
