package app.helpers

/** The review services a store can use; a source names one by its label. */
object ReviewIntegrations {
    enum class Platform(val label: String) {
        OKENDO("okendo")
    }
}
