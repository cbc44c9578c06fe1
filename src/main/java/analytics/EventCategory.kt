package analytics

/** The app's event categories, under the package name the address view model imports them from. */
typealias EventCategory = logging.EventCategory
