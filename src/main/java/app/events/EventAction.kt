package app.events

/** The app's event actions, under the package name the register callback imports them from. */
typealias EventAction = events.EventAction
