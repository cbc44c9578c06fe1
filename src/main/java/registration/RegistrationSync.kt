package registration

import android.content.Context
import com.qualaro.robin.kotlin.data.manager.DataStore

/** Local data after a registration: the new customer counts as logged in from now. */
object RegistrationSync {
    fun refreshLocalData(context: Context?) {
        DataStore.put("LAST LOGIN TIME", System.currentTimeMillis())
    }
}
