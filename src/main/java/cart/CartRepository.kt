package cart

import android.content.ContentValues
import android.content.Context
import app.helpers.AppLogger
import com.google.gson.Gson
import com.qualaro.model.AppConfig
import com.qualaro.model.Product
import com.qualaro.robin.kotlin.MyApplicationKt
import org.json.JSONObject

/**
 * The cart lines kept in the app's local database. A line is one variant of a product (its
 * option string, else the product id), stored with its quantity.
 */
object CartRepository {
    private val gson = Gson()

    private fun lineId(product: Product): String =
        if (!product.optionString.isNullOrEmpty()) product.optionString else product.productID

    /** Puts the product in the cart with its quantity (at least 1); true when stored. */
    @JvmStatic
    fun addToCart(product: Product, helper: CartDbHelper?, context: Context?, source: String): Boolean {
        if (helper == null) return false
        val values = ContentValues()
        values.put("id", lineId(product))
        values.put("product", gson.toJson(product))
        values.put("quantity", maxOf(product.quantity ?: 1, 1))
        return helper.writableDatabase.insertWithOnConflict("cart", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE) != -1L
    }

    /** The quantity of this product's line in the cart, or 0. */
    @JvmStatic
    fun getCartQuantity(product: Product, helper: CartDbHelper?): Int {
        if (helper == null) return 0
        helper.readableDatabase.rawQuery("SELECT quantity FROM cart WHERE id = ?", arrayOf(lineId(product))).use {
            return if (it.moveToFirst()) it.getInt(0) else 0
        }
    }

    /** Every product in the cart, each with its line's quantity. */
    @JvmStatic
    fun getProducts(helper: CartDbHelper): List<Product> = getCartItems(helper, "")

    /** The cart's lines; a non-empty productId keeps only that product's lines. */
    @JvmStatic
    fun getCartItems(helper: CartDbHelper, productId: String): List<Product> {
        val items = ArrayList<Product>()
        helper.readableDatabase.rawQuery("SELECT product, quantity FROM cart", null).use {
            while (it.moveToNext()) {
                val product = gson.fromJson(it.getString(0), Product::class.java)
                product.quantity = it.getInt(1)
                if (productId.isEmpty() || product.productID == productId) items.add(product)
            }
        }
        return items
    }

    /** A line whose quantity the customer chose, rather than a single unit. */
    @JvmStatic
    fun isQuantityEnabled(product: Product): Boolean = product.quantity != null && product.quantity > 0

    /** The cart's lines, as getCartItems. */
    @JvmStatic
    fun fetchCart(helper: CartDbHelper, productId: String): List<Product> = getCartItems(helper, productId)

    /** Runs a cart command ("<category>:clearCart" empties the cart); the data describes it for analytics. */
    @JvmStatic
    fun postCommand(helper: CartDbHelper, command: String, data: JSONObject) {
        if (command.substringAfter(':') == "clearCart") clearItems(helper)
        AppLogger.trackEvent(MyApplicationKt.getApplication(), JSONObject(data.toString()).put("eventName", command))
    }

    @JvmStatic
    fun clearItems(helper: CartDbHelper) {
        helper.writableDatabase.delete("cart", null, null)
    }

    @JvmStatic
    fun clearCoupon(helper: CartDbHelper) {
        helper.writableDatabase.delete("coupon", null, null)
    }

    @JvmStatic
    fun clearCustomer(helper: CartDbHelper) {
        helper.writableDatabase.delete("customer", null, null)
    }

    @JvmStatic
    fun clearShipping(helper: CartDbHelper) {
        helper.writableDatabase.delete("shipping", null, null)
    }

    // The product lists' cart and wishlist calls. Those without a helper use the application's database.
    private fun appDatabase(): CartDbHelper? = MyApplicationKt.getApplication().sdkHandler

    /** Whether the product's line is in the cart. */
    @JvmStatic
    fun isInCart(product: Product): Boolean = getCartQuantity(product, appDatabase()) > 0

    /**
     * Whether the store's cart limit refuses the product's quantity: with the limit on, no line may
     * hold more than the product's stock.
     */
    @JvmStatic
    fun isCartLimitExceeded(product: Product): Boolean =
        AppConfig.restrictCartLimitEnabled && product.availableQuantity != null && (product.quantity ?: 0) > product.availableQuantity

    /** Writes the product's quantity to its cart line; false when the cart limit refuses it. */
    @JvmStatic
    fun updateCartQuantity(product: Product): Boolean {
        val helper = appDatabase() ?: return false
        if (isCartLimitExceeded(product)) return false
        val values = ContentValues()
        values.put("product", gson.toJson(product))
        values.put("quantity", product.quantity ?: 0)
        return helper.writableDatabase.update("cart", values, "id = ?", arrayOf(lineId(product))) > 0
    }

    /** Takes the product's line out of the cart; the category and extra data describe the removal for analytics. */
    @JvmStatic
    fun removeFromCart(product: Product, category: String, extra: JSONObject) {
        val helper = appDatabase() ?: return
        helper.writableDatabase.delete("cart", "id = ?", arrayOf(lineId(product)))
        AppLogger.trackEvent(MyApplicationKt.getApplication(), JSONObject(extra.toString())
            .put("eventName", "REMOVED_FROM_CART").put("category", category).put("product_id", product.productID))
    }

    /** The option title of the product's cart line, or null when the product is not in the cart. */
    @JvmStatic
    fun getOptionTitle(productId: String, helper: CartDbHelper?): String? =
        if (helper == null) null else getCartItems(helper, productId).firstOrNull()?.optionTitle

    @JvmStatic
    fun isInWishlist(productId: String, helper: CartDbHelper?): Boolean {
        if (helper == null) return false
        helper.readableDatabase.rawQuery("SELECT id FROM wishlist WHERE id = ?", arrayOf(productId)).use {
            return it.moveToFirst()
        }
    }

    @JvmStatic
    fun addToWishlist(product: Product, helper: CartDbHelper?, context: Context?): Boolean {
        if (helper == null) return false
        val values = ContentValues()
        values.put("id", product.productID)
        values.put("product", gson.toJson(product))
        return helper.writableDatabase.insertWithOnConflict("wishlist", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE) != -1L
    }

    @JvmStatic
    fun removeFromWishlist(product: Product, helper: CartDbHelper?, context: Context?) {
        helper?.writableDatabase?.delete("wishlist", "id = ?", arrayOf(product.productID))
    }

    // The same calls under the names the home product grid and the collection list use.
    @JvmStatic
    fun updateQuantity(product: Product): Boolean = updateCartQuantity(product)

    @JvmStatic
    fun addProductToCart(product: Product, helper: CartDbHelper?, context: Context?, source: String): Boolean =
        addToCart(product, helper, context, source)

    @JvmStatic
    fun removeItemFromCart(product: Product, category: String, extra: JSONObject) = removeFromCart(product, category, extra)

    @JvmStatic
    fun isCartLimitRestricted(product: Product): Boolean = isCartLimitExceeded(product)

    @JvmStatic
    fun getSelectedOptionTitle(productId: String, helper: CartDbHelper?): String? = getOptionTitle(productId, helper)

    // The preview app's logout empties the cart and the wishlist of the store it showed.
    @JvmStatic
    fun clearCart(helper: CartDbHelper?) {
        helper?.let { clearItems(it) }
    }

    @JvmStatic
    fun clearWishlist(helper: CartDbHelper?) {
        helper?.writableDatabase?.delete("wishlist", null, null)
    }

    // The account screen's logout.
    /** Logs a cart event of the category, such as the cart cleared at logout. */
    @JvmStatic
    fun logEvent(helper: CartDbHelper, category: String, props: JSONObject) {
        AppLogger.trackEvent(MyApplicationKt.getApplication(), JSONObject(props.toString()).put("eventName", "CLEAR_CART").put("category", category))
    }

    // The product page's calls: the cart line of its product, the wishlist and the recently viewed products.

    /** Puts the product in the cart (the product page's main button); true when stored. */
    @JvmStatic
    fun addProduct(product: Product, helper: CartDbHelper?, context: Context?, source: String): Boolean =
        addToCart(product, helper, context, source)

    /** Writes the product's quantity to its cart line. */
    @JvmStatic
    fun updateCartItem(product: Product): Boolean = updateCartQuantity(product)

    @JvmStatic
    fun isInCart(product: Product, helper: CartDbHelper?): Boolean = getCartQuantity(product, helper) > 0

    @JvmStatic
    fun isProductInCart(product: Product, helper: CartDbHelper?): Boolean = isInCart(product, helper)

    /** Whether the product is on the wishlist (the product page checks its heart with it). */
    @JvmStatic
    fun isProductInCart(productId: String, helper: CartDbHelper?): Boolean = isInWishlist(productId, helper)

    /** The product's line (same variant) is already in the cart. */
    @JvmStatic
    fun hasCartConflict(product: Product, helper: CartDbHelper?): Boolean = isInCart(product, helper)

    @JvmStatic
    fun checkCartConflict(product: Product, helper: CartDbHelper?): Boolean = isInCart(product, helper)

    /** The product's stock is counted, so a quantity can be checked against it. */
    @JvmStatic
    fun isQuantityTracked(product: Product): Boolean = product.availableQuantity != null

    @JvmStatic
    fun getCartProducts(helper: CartDbHelper, productId: String): List<Product> = getCartItems(helper, productId)

    /** The cart's lines as the cart analytics read them: {items, quantity}. */
    @JvmStatic
    fun getCartSummary(helper: CartDbHelper, productId: String): JSONObject {
        val items = getCartItems(helper, productId)
        return JSONObject().put("items", items.size).put("quantity", items.sumOf { it.quantity ?: 1 })
    }

    /** The id of the local cart: its line ids joined. */
    @JvmStatic
    fun getCartId(helper: CartDbHelper?): String =
        if (helper == null) "" else getCartItems(helper, "").joinToString(",") { lineId(it) }

    @JvmStatic
    fun addItem(product: Product, helper: CartDbHelper?, context: Context?): Boolean = addToWishlist(product, helper, context)

    @JvmStatic
    fun removeItem(product: Product, helper: CartDbHelper?, context: Context?) = removeFromWishlist(product, helper, context)

    /** Records the product as viewed now. */
    @JvmStatic
    fun saveProduct(product: Product, helper: CartDbHelper?) {
        if (helper == null) return
        val values = ContentValues()
        values.put("id", product.productID)
        values.put("product", gson.toJson(product))
        values.put("timestamp", System.currentTimeMillis())
        helper.writableDatabase.insertWithOnConflict("recently_viewed", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE)
    }

    @JvmStatic
    fun containsProduct(productId: String, helper: CartDbHelper?): Boolean {
        if (helper == null) return false
        helper.readableDatabase.rawQuery("SELECT id FROM recently_viewed WHERE id = ?", arrayOf(productId)).use {
            return it.moveToFirst()
        }
    }

    @JvmStatic
    fun removeProduct(productId: String, helper: CartDbHelper?) {
        helper?.writableDatabase?.delete("recently_viewed", "id = ?", arrayOf(productId))
    }

    /** The recently viewed products, in the order of the caller's clause (e.g. " ORDER BY timestamp DESC"). */
    @JvmStatic
    fun query(orderBy: String, helper: CartDbHelper?): List<Product> {
        val items = ArrayList<Product>()
        if (helper == null) return items
        helper.readableDatabase.rawQuery("SELECT product FROM recently_viewed$orderBy", null).use {
            while (it.moveToNext()) items.add(gson.fromJson(it.getString(0), Product::class.java))
        }
        return items
    }
}
