package tracking

/** The app's event categories, under the package name the home product grid imports them from. */
typealias EventCategory = logging.EventCategory
