package localization

/** Translation keys of the quantity rules' messages, under the name the collection list reads them by. */
typealias QuantityStrings = translations.Localization
