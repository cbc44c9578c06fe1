package com.qualaro.robin.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.qualaro.model.AppConstants
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.ui.login.activity.LoginActivityKt

/** The home page of the store. */
class MainFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_message, container, false) as TextView
        view.text = getString(R.string.welcome_message, AppConstants.APP_NAME)
        return view
    }

    // What the account tab's screen (MyAccountFragmentKt) calls on its host.
    /** Shows the login page, as after logging out from the account tab. */
    fun openLoginPage(context: Context?) {
        context?.startActivity(Intent(context, LoginActivityKt::class.java).putExtra("source", AppConstants.BOTTOM_BAR_MY_ACCOUNT))
    }
}
