package translations

/** Translation keys of the quantity rules' messages. */
object Localization {
    fun minimumQuantityText() = "minimum_quantity_text"
    val minimumQuantity get() = minimumQuantityText()
}
