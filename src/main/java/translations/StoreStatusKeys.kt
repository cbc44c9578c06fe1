package translations

/** Translation keys of the store status notices. */
object StoreStatusKeys {
    fun popupTitle() = "store_status_popup_title"
    fun maintenanceMessage() = "store_status_maintenance_message"
    fun storeInactiveMessage() = "store_status_inactive_message"
    fun launchingSoonMessage() = "store_status_launching_soon_message"
}
