package cart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: the cart, the wishlist and the recently viewed products.
 */
public class CartDbHelper extends SQLiteOpenHelper {
    private static final String NAME = "cart.db";
    private static final int VERSION = 1;

    public CartDbHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cart (id TEXT PRIMARY KEY, product TEXT NOT NULL, quantity INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE wishlist (id TEXT PRIMARY KEY, product TEXT NOT NULL)");
        db.execSQL("CREATE TABLE recently_viewed (id TEXT PRIMARY KEY, product TEXT NOT NULL, timestamp INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE coupon (id TEXT PRIMARY KEY, data TEXT NOT NULL)");
        db.execSQL("CREATE TABLE customer (id TEXT PRIMARY KEY, data TEXT NOT NULL)");
        db.execSQL("CREATE TABLE shipping (id TEXT PRIMARY KEY, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Opens (and on first use creates) the database. */
    public void createDatabase() {
        getWritableDatabase();
    }

    /** Opens the database for the cart calls that follow; close() releases it. */
    public void open() {
        getWritableDatabase();
    }

    /** The local database is always on in this app. */
    public boolean isEnabled() {
        return true;
    }

    public boolean isReady() {
        return true;
    }
}
