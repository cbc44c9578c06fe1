/*
 * Hosts MainFragment in home_container and refreshes the shared view state each time the screen
 * resumes.
 */
package com.qualaro.robin.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.robin.R
import com.qualaro.robin.fragment.MainFragment
import com.qualaro.utils.ViewUtils

/** The store's home screen; it hosts the main fragment under the cart badge. */
class HomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores the existing one, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.home_container, MainFragment()).commit()
        }
    }

    override fun onResume() {
        super.onResume()
        ViewUtils.refreshActivity(this, this)
    }
}
