package app.analytics

/** The app's event actions, under the package name the account code imports them from. */
typealias EventAction = events.EventAction
