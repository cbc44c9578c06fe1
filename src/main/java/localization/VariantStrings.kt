package localization

/** Translation keys of variant labels. */
object VariantStrings {
    @JvmStatic fun defaultTitleKey() = "default_variant_title"
}
