package events

/** The app's event categories, under the package name the account code imports them from. */
typealias EventCategory = logging.EventCategory
