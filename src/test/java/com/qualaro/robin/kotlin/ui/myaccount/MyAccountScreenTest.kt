package com.qualaro.robin.kotlin.ui.myaccount

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.account.StorefrontTesting
import app.viewmodel.BackendJobs
import app.viewmodel.awaitValue
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.R
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.fragment.MainFragment
import com.qualaro.robin.kotlin.ui.login.activity.LoginActivityKt
import com.qualaro.robin.kotlin.ui.myaccount.activity.MyAccountActivityKt
import com.qualaro.robin.kotlin.ui.myaccount.fragment.MyAccountFragmentKt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import start.LaunchDriver

/** My account, signed in as a seed customer of the storefront stand-in. */
class MyAccountScreenTest : BackendJobs() {

    private fun account(activity: androidx.fragment.app.FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<MyAccountFragmentKt>().single()

    @Test
    fun showsTheCustomersProfileDefaultAddressAndLatestOrder() {
        StorefrontTesting.login("ann@example.com", "ann-password")
        val activity = Robolectric.buildActivity(MyAccountActivityKt::class.java, Intent().putExtra("source", "home")).setup().get()
        val binding = account(activity).binding
        awaitValue { binding.txtOrderNo.text.toString().ifEmpty { null } }
        val texts = LaunchDriver.texts(binding.root)
        listOf("Ann Lee", "ann@example.com", "1 Market Street", "San Francisco", "94105", "1001").forEach {
            assert(it in texts) { "$it not in $texts" }
        }
    }

    @Test
    fun logoutFromTheAccountTabOpensTheLoginPage() {
        StorefrontTesting.login("ann@example.com", "ann-password")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val main = home.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
        val tab = MyAccountFragmentKt.newInstance(AppConstants.BOTTOM_BAR_MY_ACCOUNT, main)
        home.supportFragmentManager.beginTransaction().add(R.id.home_container, tab).commitNow()

        tab.onOptionsItemSelected(RoboMenuItem(R.id.logout_icon))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(UserSession.getCurrentUser())
        assertEquals(LoginActivityKt::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
