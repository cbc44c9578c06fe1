/*
 * Checks that ProductParser turns Shopify-style product JSON into Product models, covering variant
 * prices and stock, the default variant, options, images, filtering, cart quantities, list
 * wrappers, variant merges, orders and web-view slots. The helpers below build the JSON. shirt has
 * an out-of-stock Small variant and an in-stock, cheaper Large one, while defaultOnly has a single
 * Default Title variant with a chosen stock. AppConfig is cleared before each test because some
 * tests set its flags.
 */
package app.product

import cart.CartDbHelper
import cart.CartRepository
import com.qualaro.model.AppConfig
import com.qualaro.model.Product
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.utils.StockCounter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProductParserTest {

    /**
     * Builds a variant with Shopify-managed inventory and a deny policy, so its quantity decides
     * its stock. compare_at_price becomes JSON null when none is given, and the quantity is sent
     * as a string.
     */
    private fun variant(id: Long, title: String, price: String, compareAt: String?, quantity: Int) = JSONObject()
        .put("id", id).put("title", title).put("price", price).put("compare_at_price", compareAt ?: JSONObject.NULL)
        .put("inventory_management", "shopify").put("inventory_policy", "deny")
        .put("inventory_quantity", quantity.toString()).put("option1", title).put("sku", "SKU-$id")

    /**
     * Variant 111 is Small at 20.00, was 25.00, with no stock. Variant 222 is Large at 18.50 with
     * 4 in stock. The one image belongs to 222 only.
     */
    private fun shirt(id: String = "10") = JSONObject()
        .put("id", id).put("title", "Linen shirt").put("body_html", "<p>Cool</p>").put("vendor", "Acme")
        .put("tags", "sale, linen").put("handle", "linen-shirt")
        .put("variants", org.json.JSONArray()
            .put(variant(111, "Small", "20.00", "25.00", 0))
            .put(variant(222, "Large", "18.50", null, 4)))
        .put("options", org.json.JSONArray().put(JSONObject().put("name", "Size").put("values", org.json.JSONArray().put("Small").put("Large"))))
        .put("images", org.json.JSONArray()
            .put(JSONObject().put("id", 1).put("src", "https://img/1.jpg").put("variant_ids", org.json.JSONArray().put(222))))

    /**
     * A product whose only option and only variant are Default Title: variant 333 at 50, with the
     * given stock.
     */
    private fun defaultOnly(id: String, quantity: Int) = JSONObject()
        .put("id", id).put("title", "Gift card")
        .put("variants", org.json.JSONArray().put(variant(333, "Default Title", "50", null, quantity)))
        .put("options", org.json.JSONArray().put(JSONObject().put("name", "Title").put("values", org.json.JSONArray().put("Default Title"))))

    @Before
    fun setUp() {
        AppConfig.clearInstance()
    }

    @Test
    fun parseProductGivesVariantsStockAndTheFirstInStockVariantAsDefault() {
        // parseProduct reads the object under the product key and returns a nullable result.
        val product = ProductParser.parseProduct(JSONObject().put("product", shirt()))!!

        assertEquals(2, product.variants.size)
        assertFalse(product.variants[0].isStockAvailable)
        assertTrue(product.variants[1].isStockAvailable)
        assertEquals(20f, product.variants[0].sellingPrice)
        // Small's compare-at price of 25.00 becomes its retail price. Large has none, so its
        // retail price falls back to its price of 18.50.
        assertEquals(25f, product.variants[0].retailPrice)
        assertEquals(18.5f, product.variants[1].retailPrice)
        // The product takes the in-stock variant, which is also the cheaper one.
        assertEquals("222", product.optionString)
        assertEquals(18.5f, product.sellingPrice)
        assertTrue(product.isStockAvailable)
        // The image's variant_ids tie it to Large only, and the product image is that same URL.
        assertEquals(listOf("https://img/1.jpg"), product.variants[1].imagesArray)
        assertEquals("https://img/1.jpg", product.imageUrl)
        assertEquals(listOf("Small", "Large"), product.options[0].optionValues.map { it.name })
        // Option values carry their variant's stock: Small is out of stock, and Large shows
        // quantity 4 as text.
        assertFalse(product.options[0].optionValues[0].isStockAvailable)
        assertEquals("4", product.options[0].optionValues[1].quantity)
        assertFalse(product.isEnablePlusMinusView)
        assertTrue(product.isHasOptions)
    }

    @Test
    fun aDefaultOnlyProductCarriesItsVariantOnItself() {
        val product = ProductParser.parseProduct(JSONObject().put("product", defaultOnly("20", 3)))!!

        // A Default Title variant is not listed. Its id, price and stock move onto the product,
        // and the option title stays empty.
        assertTrue(product.variants.isEmpty())
        assertTrue(product.options.isEmpty())
        assertEquals("333", product.optionString)
        assertEquals("", product.optionTitle)
        assertEquals(50f, product.sellingPrice)
        assertEquals(3, product.availableQuantity)
    }

    @Test
    fun aProductWithoutVariantsDoesNotParse() {
        // Without a variants array no product is built, so the result is null rather than an empty
        // model.
        assertNull(ProductParser.parseProduct(JSONObject().put("product", JSONObject().put("id", "1").put("title", "x"))))
    }

    @Test
    fun parseProductsCountsOutOfStockAndTakesCartQuantities() {
        val app = MyApplicationKt.getApplication()
        // The cart helper is set on the application before parsing. The quantity 2 expected below
        // matches the row added here for variant 222.
        val helper = CartDbHelper(app)
        app.sdkHandler = helper
        val inCart = Product().apply { productID = "10"; optionString = "222"; quantity = 2 }
        CartRepository.addToCart(inCart, helper, app, "test")

        val products = ProductParser.parseProducts(JSONObject().put("products", org.json.JSONArray()
            .put(shirt()).put(defaultOnly("20", 0)).put(shirt("30").put("published_at", JSONObject.NULL))))

        assertEquals(listOf("10", "20"), products.map { it.productID })
        // Only the gift card counts as out of stock, since the shirt still has its Large variant.
        assertEquals(1, StockCounter.outOfStockCount)
        assertEquals(2, products[0].quantity)
        assertEquals("Small", products[0].optionTitle)
    }

    @Test
    fun hiddenOutOfStockProductsLeaveTheList() {
        // With this flag on, the gift card with no stock is dropped. The shirt stays because Large
        // is in stock.
        AppConfig.hideOutOfStockProducts = true
        val products = ProductParser.parseProducts(JSONObject().put("products", org.json.JSONArray()
            .put(shirt()).put(defaultOnly("20", 0))))

        assertEquals(listOf("10"), products.map { it.productID })
    }

    @Test
    fun parseCampaignProductsTagsEachProductWithTheCampaign() {
        val products = ProductParser.parseCampaignProducts(JSONObject().put("products", org.json.JSONArray().put(shirt())), "spring")

        // The campaign id passed in is written into each product's customAttributes.
        assertEquals("spring", products[0].customAttributes.getString("campaign_id"))
    }

    @Test
    fun parseWidgetProductsGivesOneSectionPerWidget() {
        val sections = ProductParser.parseWidgetProducts(JSONObject().put("widget_products", org.json.JSONArray()
            .put(JSONObject().put("widget_title", "You may like").put("translate_key", "may_like")
                .put("products", org.json.JSONArray().put(shirt()).put(defaultOnly("20", 1))))))

        // One widget entry gives one section carrying its title, its translate key and its
        // products in their given order.
        assertEquals(1, sections.size)
        assertEquals("You may like", sections[0].widget_title)
        assertEquals("may_like", sections[0].translate_key)
        assertEquals(listOf("10", "20"), sections[0].widgetProductList.map { it.productID })
    }

    @Test
    fun parseShopifyProductsPrefersTheShopifyList() {
        val products = ProductParser.parseShopifyProducts(JSONObject()
            .put("products", org.json.JSONArray().put(shirt()))
            .put("shopify_products", org.json.JSONArray().put(defaultOnly("20", 1))))

        // When both lists are present only shopify_products is parsed, so product 10 from products
        // is absent.
        assertEquals(listOf("20"), products.map { it.productID })
    }

    @Test
    fun mergeVariantsKeepsTheOpenProductAndTakesFreshStock() {
        val open = ProductParser.parseProduct(JSONObject().put("product", shirt()))!!
        // The fresh response has only variants and options: Small now has 6 in stock at 19.00, and
        // Large has none.
        val fresh = JSONObject().put("product", JSONObject()
            .put("variants", org.json.JSONArray()
                .put(variant(111, "Small", "19.00", "25.00", 6))
                .put(variant(222, "Large", "18.50", null, 0)))
            .put("options", shirt().getJSONArray("options")))

        val merged = ProductParser.mergeVariants(fresh, open)

        // Name and vendor come from the open product, because the fresh JSON lacks them.
        assertEquals("Linen shirt", merged.name)
        assertEquals("Acme", merged.vendor)
        // The default moves to 111, now the first in-stock variant, and takes its new price and
        // stock. The Small option value becomes the selected one.
        assertEquals("111", merged.optionString)
        assertEquals(19f, merged.sellingPrice)
        assertEquals(6, merged.availableQuantity)
        assertFalse(merged.variants[1].isStockAvailable)
        assertEquals("Small", merged.options[0].selectedOptionValue.name)
    }

    @Test
    fun parseOrdersGivesEachOrderWithItsDateAndStatus() {
        val orders = ProductParser.parseOrders(JSONObject().put("orders", org.json.JSONArray()
            .put(JSONObject().put("order_id", "9001").put("order_name", "#1001").put("total_price", "42.50")
                .put("created_at", "2024-05-01T10:20:30Z").put("financial_status", "paid")
                .put("order_status_url", "https://shop/orders/9001"))))

        assertEquals(1, orders.size)
        assertEquals("#1001", orders[0].orderNumber)
        assertEquals(42.5f, orders[0].totalPrice)
        // Only the date part of the ISO created_at timestamp is kept, and the total_price text
        // becomes a float.
        assertEquals("2024-05-01", orders[0].orderDate)
        assertEquals("paid", orders[0].orderStatus)
        // No translate key is given, so it stays empty.
        assertEquals("", orders[0].orderStatusTranslateKey)
    }

    @Test
    fun legacyWebViewSlotsReachTheProductPageBanners() {
        // Here above_variants is a single object, not an array, which is the older webviews form.
        val product = ProductParser.parseProduct(JSONObject().put("product", shirt().put("webviews", JSONObject()
            .put("above_variants", JSONObject().put("content", "<b>Hi</b>").put("content_type", "html")))))!!

        // The single object arrives as a one-element aboveVariants list under
        // productDetailWebViewBannerResponse.
        val banner = product.productDetailWebViewBannerResponse.webviews!!.aboveVariants!![0]
        assertEquals("<b>Hi</b>", banner.content)
        assertEquals("html", banner.contentType)
        // Parsing the older form also turns on AppConfig.oldWebViewEnabled.
        assertTrue(AppConfig.oldWebViewEnabled)
    }
}
