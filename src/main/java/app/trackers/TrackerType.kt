package app.trackers

/** The app's trackers, under the package name the checkout code imports them from. */
typealias TrackerType = metrics.TrackerType
