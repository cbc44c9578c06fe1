package discount

import com.qualaro.model.Product
import com.qualaro.model.ProductDiscount

/**
 * Quantity breaks of a product. A break is a variant whose title names a quantity followed by
 * "+" (for example "Red / 3 +"): from that quantity on, a unit costs that variant's price.
 */
object DiscountCalculator {
    private val breakPattern = Regex("(\\d+)\\s*\\+")

    @JvmStatic
    fun calculateDiscounts(product: Product): ArrayList<ProductDiscount> {
        val discounts = ArrayList<ProductDiscount>()
        for (variant in product.variants) {
            val match = breakPattern.find(variant.variantTitle ?: "") ?: continue
            discounts.add(ProductDiscount(match.groupValues[1].toInt(), variant.sellingPrice))
        }
        discounts.sortBy { it.discountQuantity }
        return discounts
    }
}
