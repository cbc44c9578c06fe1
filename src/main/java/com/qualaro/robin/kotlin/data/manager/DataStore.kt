package com.qualaro.robin.kotlin.data.manager

import android.content.SharedPreferences
import com.qualaro.robin.kotlin.MyApplicationKt

/**
 * The app's key-value store over its preference file. A value is stored with its own type, and get
 * returns it as stored, or the default when the key is absent.
 */
object DataStore {
    val instance: DataStore get() = this

    fun prefs(): SharedPreferences = MyApplicationKt.getAppPreferences()

    fun get(key: String, default: Any): Any = prefs().all[key] ?: default

    fun put(key: String, value: Any?) {
        val editor = prefs().edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    // The preference-file verbs that the helpers use under the name PrefStore.
    fun fetchFlag(key: String): Boolean = get(key, false) as? Boolean ?: false
    fun fetchValue(key: String): String = get(key, "").toString()
    fun putString(key: String, value: String) = put(key, value)
    fun putBoolean(key: String, value: Boolean) = put(key, value)
    fun getValue(key: String, default: Any): Any = get(key, default)
    fun setValue(key: String, value: Any?) = put(key, value)
    fun removeValue(key: String) = put(key, null)

    // The forms the account, checkout and rating code use.
    fun readValue(key: String, default: Any): Any = get(key, default)
    fun getStringData(key: String, default: String): Any = get(key, default)
    fun saveValue(key: String, value: Any?) = put(key, value)
    fun save(key: String, value: Any?) = put(key, value)
    fun putStringData(key: String, value: String) = put(key, value)
    fun putLong(key: String, value: Long) = put(key, value)

    // The forms the preview app's admin screens use.
    fun set(key: String, value: Any?) = put(key, value)
    fun getBoolean(key: String): Boolean = fetchFlag(key)
    fun remove(key: String) = put(key, null)
    // The account screen's names (storage.PrefStore).
    fun saveString(key: String, value: String) = put(key, value)
    fun saveFlag(key: String, value: Boolean) = put(key, value)
}
