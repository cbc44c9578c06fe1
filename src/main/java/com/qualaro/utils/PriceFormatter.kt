package com.qualaro.utils

import com.qualaro.model.AppConfig
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Prices as the app shows them: in the market's currency when Shopify Markets set one, else in
 * the store's currency, with two decimals unless the store turns decimals off.
 */
object PriceFormatter {
    private fun currencyCode(): String =
        if (AppConfig.shopifyMarketsEnabled && !AppConfig.marketPriceFormat.isNullOrEmpty()) AppConfig.marketPriceFormat
        else AppConfig.isoCurrencyCode ?: ""

    @JvmStatic
    fun formatWithDecimals(price: Float, decimalDisabled: Boolean): String {
        val format = try {
            NumberFormat.getCurrencyInstance(Locale.getDefault()).apply {
                currency = Currency.getInstance(currencyCode())
            }
        } catch (e: IllegalArgumentException) {
            NumberFormat.getNumberInstance(Locale.getDefault())
        }
        val digits = if (decimalDisabled) 0 else 2
        format.minimumFractionDigits = digits
        format.maximumFractionDigits = digits
        return format.format(price.toDouble())
    }

    @JvmStatic
    fun getFormattedCurrency(price: Float): String = formatWithDecimals(price, false)

    @JvmStatic
    fun formatPrice(price: Float): String = formatWithDecimals(price, false)

    @JvmStatic
    fun format(price: Float): String = formatWithDecimals(price, false)

    @JvmStatic
    fun formatPrice(price: Float, decimalDisabled: Boolean): String = formatWithDecimals(price, decimalDisabled)

    /** A discount in percent as the badge shows it, e.g. "25% OFF". */
    @JvmStatic
    fun formatDiscountPercent(percent: Float): String = "${Math.round(percent)}% OFF"

    /** A discount percentage as the product page shows it, e.g. "17% OFF". */
    @JvmStatic
    fun formatDiscount(percent: Float): String = formatDiscountPercent(percent)

    /** The MRP label in front of a formatted price. */
    @JvmStatic
    fun formatMrp(price: String): String = "MRP: $price"
}
