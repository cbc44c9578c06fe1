package oa

/** The app's event categories, under the package name the helpers import them from. */
typealias EventCategory = logging.EventCategory
