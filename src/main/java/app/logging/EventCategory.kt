package app.logging

/** The app's event categories, under the package name the checkout callbacks import them from. */
typealias EventCategory = logging.EventCategory
