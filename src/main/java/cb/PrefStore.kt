package cb

import com.qualaro.robin.kotlin.data.manager.DataStore

/** The app's preference file, under the name the helpers use for it. */
typealias PrefStore = DataStore
