package app.logging

/** The app's log levels, under the package name the checkout code imports them from. */
typealias LogLevel = logging.LogLevel
