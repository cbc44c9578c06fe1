package na

/** The app's trackers, under the package name the helpers import them from. */
typealias TrackerType = metrics.TrackerType
