package prefs

import com.qualaro.robin.kotlin.data.manager.DataStore

/** The app's preference file, under the name the view models, helpers and screens use for it. */
typealias PrefStore = DataStore
