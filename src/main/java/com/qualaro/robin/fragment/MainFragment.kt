package com.qualaro.robin.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.ui.login.fragment.LoginFragmentKt

/** The home page of the store. */
class MainFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_message, container, false) as TextView
        view.text = getString(R.string.welcome_message, AppConstants.APP_NAME)
        return withBottomBar(inflater, container, view)
    }

    // ---- The bottom bar: Home, and the account tab (the login page signed out, My Account signed in) ----
    // The members may be called from a sign-in's background callback, so each runs on the main thread.
    private var currentTab = AppConstants.BOTTOM_BAR_HOME
    private val main = Handler(Looper.getMainLooper())

    private fun withBottomBar(inflater: LayoutInflater, container: ViewGroup?, home: View): View {
        val tabs = inflater.inflate(R.layout.main_tabs, container, false)
        tabs.findViewById<FrameLayout>(R.id.main_home).addView(home)
        tabs.findViewById<BottomNavigationView>(R.id.bottom_bar).setOnItemSelectedListener { item ->
            showTab(if (item.itemId == R.id.tab_account) AppConstants.BOTTOM_BAR_MY_ACCOUNT else AppConstants.BOTTOM_BAR_HOME)
            true
        }
        return tabs
    }

    /** Switches to the named tab (Home or the account tab; there is no other). */
    fun openTab(tab: String, value: String, refresh: Boolean, data: Any?, context: Context?) {
        if (tab == AppConstants.BOTTOM_BAR_HOME || tab == AppConstants.BOTTOM_BAR_MY_ACCOUNT) main.post { showTab(tab) }
    }

    /** Shows the current tab again, for the customer as now signed in or out. */
    fun refreshTab() {
        main.post { showTab(currentTab) }
    }

    fun openLoginPage(context: Context?) {
        main.post { showTab(AppConstants.BOTTOM_BAR_MY_ACCOUNT) }
    }

    fun openMyAccount(context: Context?) {
        main.post { showTab(AppConstants.BOTTOM_BAR_MY_ACCOUNT) }
    }

    private fun showTab(tab: String) {
        val root = view ?: return
        currentTab = tab
        val account = tab == AppConstants.BOTTOM_BAR_MY_ACCOUNT
        val user = UserSession.getCurrentUser()
        root.findViewById<View>(R.id.main_home).visibility = if (account) View.GONE else View.VISIBLE
        root.findViewById<View>(R.id.main_account).visibility = if (account && user == null) View.VISIBLE else View.GONE
        val myAccount = root.findViewById<TextView>(R.id.main_my_account)
        myAccount.visibility = if (account && user != null) View.VISIBLE else View.GONE
        root.findViewById<BottomNavigationView>(R.id.bottom_bar).menu
            .findItem(if (account) R.id.tab_account else R.id.tab_home).isChecked = true
        val shown = childFragmentManager.findFragmentById(R.id.main_account)
        if (user == null) {
            if (account && shown == null) {
                val login = LoginFragmentKt()
                login.source = AppConstants.BOTTOM_BAR_MY_ACCOUNT
                login.mainFragment = this
                childFragmentManager.beginTransaction().replace(R.id.main_account, login).commit()
            }
        } else {
            // My Account comes with its own issue (MyAccountFragmentKt.newInstance(source, this)); its title stands here.
            myAccount.text = getString(R.string.my_account_title) + "\n" + user.email
            if (shown != null) {
                // The login page and the code screen over it go; a sign-out opens a fresh login page.
                childFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                childFragmentManager.findFragmentById(R.id.main_account)?.let {
                    childFragmentManager.beginTransaction().remove(it).commit()
                }
            }
        }
    }
}
