package config

/** A back end the preview app's developer can switch to: its name and base URL. */
data class EnvironmentOption(val name: String, val url: String)
