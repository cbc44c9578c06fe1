package localization

/** Translation keys of discount labels. */
object DiscountStrings {
    @JvmStatic fun offLabelKey() = "discount_off_label"
}
