package app.analytics

/** The app's event categories, under the package name the checkout code imports them from. */
typealias EventCategory = logging.EventCategory
