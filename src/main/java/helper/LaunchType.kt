package helper

/** How the app was opened. */
enum class LaunchType { PUSH, DEEPLINK, DIRECT }
