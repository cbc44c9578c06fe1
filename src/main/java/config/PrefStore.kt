package config

import com.qualaro.robin.kotlin.data.manager.DataStore

/** The app's preference file, under the name the admin view model uses for it. */
typealias PrefStore = DataStore
