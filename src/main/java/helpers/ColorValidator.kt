package helpers

/** The colour check, under the package name the account screen imports it from. */
typealias ColorValidator = app.helpers.ColorValidator
