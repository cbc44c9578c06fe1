package storage;

import android.content.Context;

import cart.CartDbHelper;

/**
 * The app's local database under the name the launch and the product page use.
 */
public class DatabaseHelper extends CartDbHelper {
    public DatabaseHelper(Context context) {
        super(context);
    }

    public boolean isOpen() {
        return getReadableDatabase().isOpen();
    }
}
