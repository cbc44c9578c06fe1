package storage;

import com.qualaro.robin.kotlin.data.manager.DataStore;

/** Flags the product page keeps in the app's preferences. */
public class PrefStore {
    public static boolean getFlag(String key) {
        return DataStore.INSTANCE.fetchFlag(key);
    }

    public static boolean getBoolean(String key) {
        return getFlag(key);
    }

    public static void setFlag(String key, Boolean value) {
        DataStore.INSTANCE.putBoolean(key, value);
    }
}
