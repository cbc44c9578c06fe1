package app.events

/** The app's event categories, under the package name the register callback imports them from. */
typealias EventCategory = logging.EventCategory
