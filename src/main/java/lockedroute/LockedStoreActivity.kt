/*
 * Shows the locked-store message from its intent; a missing or empty extra falls back to the app's
 * default locked-store text.
 */
package lockedroute

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.robin.R

/** Tells the customer that the store is locked. */
class LockedStoreActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        val message = intent.getStringExtra(EXTRA_MESSAGE).orEmpty()
        findViewById<TextView>(R.id.message).text = message.ifEmpty { getString(R.string.store_locked_message) }
    }

    companion object {
        /**
         * The key under which LockedRouteHelper.openLockScreen passes the lock's message.
         */
        const val EXTRA_MESSAGE = "message"
    }
}
