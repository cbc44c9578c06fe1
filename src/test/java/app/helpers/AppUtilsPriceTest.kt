/*
 * Checks AppUtils' price display, tag matching, variant grouping and cart JSON against fresh
 * labels and config flags, clearing AppConfig before each test. Expected texts are built with
 * PriceFormatter rather than written as literals, so they follow whatever currency format it
 * applies.
 */
package app.helpers

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.qualaro.image.QualaroImageView
import com.qualaro.model.AppConfig
import com.qualaro.model.OptionValue
import com.qualaro.model.Product
import com.qualaro.model.ProductOption
import com.qualaro.model.ProductVariant
import com.qualaro.utils.PriceFormatter
import com.qualaro.widget.other.FontTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Prices, variants and cart payloads as the product cards, the product page and the cart use them. */
@RunWith(RobolectricTestRunner::class)
class AppUtilsPriceTest {
    private val context = RuntimeEnvironment.getApplication()
    private fun label() = FontTextView(context)

    @Before
    fun setUp() {
        AppConfig.clearInstance()
    }

    @Test
    fun membershipPriceShowsThePercentageOffAndHidesTheOtherPrices() {
        // A 15% membership discount on 200 shows 170, hides the retail and discount labels and
        // makes the container visible.
        AppConfig.membershipPriceEnabled = true
        AppConfig.membershipPercentage = 15f
        val memberPrice = label()
        val retail = label()
        val discount = label()
        val container = ConstraintLayout(context)

        AppUtils.updateMembershipPrice(200f, memberPrice, QualaroImageView(context), container, false, "", retail, discount)

        assertEquals(PriceFormatter.formatWithDecimals(170f, false), memberPrice.text.toString())
        assertEquals(View.GONE, retail.visibility)
        assertEquals(View.GONE, discount.visibility)
        assertEquals(View.VISIBLE, container.visibility)
    }

    @Test
    fun savingsTextFillsTheAmountOff() {
        val discount = label()
        // The savings text is 50 − 40 = 10, formatted as currency and followed by " OFF".
        AppUtils.instance.showSavingsText(50f, 40f, discount)
        assertEquals(PriceFormatter.getFormattedCurrency(10f) + " OFF", discount.text.toString())
    }

    @Test
    fun storeWideDiscountShowsTheDiscountedPrice() {
        // A 20% store-wide discount on 100 shows retail 100, selling 80 and "20% OFF".
        AppConfig.discountInAllPagesPercentage = 20f
        val retail = label()
        val selling = label()
        val discount = label()

        AppUtils.applyPriceDisplay(retail, selling, discount, 0f, 100f)

        assertEquals(PriceFormatter.getFormattedCurrency(100f), retail.text.toString())
        assertEquals(PriceFormatter.getFormattedCurrency(80f), selling.text.toString())
        assertEquals("20% OFF", discount.text.toString())
    }

    @Test
    fun contactForPriceMatchesAWholeTag() {
        AppConfig.contactForPriceTag = "call-us"
        // Tags match only as whole comma-separated entries: "call-us" is found in "sale, call-us",
        // but "call-us-later" does not match even though it starts with the tag.
        assertTrue(AppUtils.hasMatchingTag("sale, call-us"))
        assertFalse(AppUtils.instance.hasContactForPriceTag("call-us-later"))
    }

    private fun value(name: String) = OptionValue().apply { this.name = name }
    private fun variant(title: String, o1: String, o2: String) = ProductVariant().apply { variantTitle = title; option1 = o1; option2 = o2 }

    @Test
    fun variantHelpersGroupAndFilterByOptions() {
        val product = Product()
        product.options = listOf(ProductOption().apply { addOptionValue(value("Red")); addOptionValue(value("Blue")) })
        product.variants = listOf(variant("Red / S", "Red", "S"), variant("Red / M", "Red", "M"), variant("Blue / S", "Blue", "S"))

        // Variants are grouped by their first option value, so Red holds the two Red variants.
        val byColour = AppUtils.buildVariantMap(product)
        assertEquals(2, byColour["Red"]!!.size)

        val sizes = listOf(value("S"), value("M"))
        // The predicate compares a size with option2. Only S survives because the only Blue
        // variant is Blue / S.
        val available = AppUtils.filterOptionsBySelected(sizes, product.variants, listOf(value("Blue"))) { name, v -> v.option2 == name }
        assertEquals(listOf("S"), available.map { it.name })
    }

    @Test
    fun defaultVariantTitlesAreRecognised() {
        // Default titles match without regard to case, and isNumeric accepts a decimal.
        assertTrue(AppUtils.TextChecker.isDefaultTitle("default title"))
        assertTrue(AppUtils.TextChecker.isDefaultLabel("Default"))
        assertTrue(AppUtils.isDefaultVariantTitle("Default Title"))
        assertFalse(AppUtils.isDefaultVariantTitle("Large"))
        assertTrue(AppUtils.TextChecker.isNumeric("12.5"))
    }

    @Test
    fun cartPayloadsCarryDecodedVariantIds() {
        val line = Product().apply {
            productID = "10"; optionString = "gid://shopify/ProductVariant/222"; sellingPrice = 18.5f; retailPrice = 20f; availableQuantity = 4
        }

        val products = AppUtils.buildProductsJson(listOf(line))
        val removed = AppUtils.buildRemoveProductJson(line, "manual")

        // The gid prefix is stripped to the bare id in both payloads, availableQty passes through
        // as 4, and the remove payload carries the given cause.
        assertEquals("222", products.getJSONObject(0).getString("variantId"))
        assertEquals(4, products.getJSONObject(0).getInt("availableQty"))
        assertEquals("222", removed.getString("variantId"))
        assertEquals("manual", removed.getString("cause_of_remove"))
    }
}
