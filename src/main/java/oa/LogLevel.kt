package oa

/** The app's log levels, under the package name the helpers import them from. */
typealias LogLevel = logging.LogLevel
