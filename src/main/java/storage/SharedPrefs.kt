package storage

import com.qualaro.robin.kotlin.MyApplicationKt

/** Plain values in the app's preference file. */
object SharedPrefs {
    private fun prefs() = MyApplicationKt.getAppPreferences()

    fun fetchFlag(key: String): Boolean = prefs().getBoolean(key, false)

    fun fetchString(key: String): String? = prefs().getString(key, "")

    fun fetchValue(key: String, default: String): String = prefs().getString(key, default) ?: default

    fun storeValue(key: String, value: Any) {
        val editor = prefs().edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }
}
