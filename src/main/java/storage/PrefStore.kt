package storage

import com.qualaro.robin.kotlin.data.manager.DataStore

/** The app's preference file, under the name the account screen uses for it. */
typealias PrefStore = DataStore
