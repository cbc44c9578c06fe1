package storage

import com.qualaro.robin.kotlin.data.manager.DataStore

/** The splash's name for the app's key-value store: it hands on to DataStore. */
object SharedPrefs {
    fun fetchFlag(key: String): Boolean = DataStore.fetchFlag(key)

    fun fetchString(key: String): String? = DataStore.fetchValue(key)

    fun fetchValue(key: String, default: String): String = DataStore.get(key, default).toString()

    fun storeValue(key: String, value: Any) = DataStore.put(key, value)
}
