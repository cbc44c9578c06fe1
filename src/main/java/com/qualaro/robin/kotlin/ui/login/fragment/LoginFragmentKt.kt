package com.qualaro.robin.kotlin.ui.login.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.account.ShopifyAuth
import app.helpers.AppLogger
import app.helpers.AppUtils
import app.helpers.PostLoginHelper
import app.viewmodel.LoginViewModel
import prefs.PrefStore
import factory.LoginViewModelFactory
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.robin.R
import com.qualaro.robin.fragment.MainFragment
import com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkAudienceView.activity.BlynkAudienceLiveVideoActivity
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.ui.register.activity.RegisterActivityKt
import com.qualaro.robin.kotlin.ui.resetpassword.activity.ResetPasswordActivityKt
import com.qualaro.utils.CommonAppUtils
import com.qualaro.utils.UserTracker
import com.qualaro.utils.ViewUtils
import com.qualaro.widget.LoadingButton
import request.EmailOtpRequest
import logging.EventCategory
import logging.LogLevel
import metrics.TrackerType
import org.json.JSONObject

/**
 * The login page: e-mail and password signed in on the storefront, a login code sent to the e-mail
 * (then the code screen), and the links to register and to reset the password. In Home's account
 * and rewards tabs mainFragment is set, and a sign-in goes back to the tab; in LoginActivityKt it
 * finishes, opening the live screen first for the source "live_video".
 */
class LoginFragmentKt : Fragment() {
    var source = ""
    var mainFragment: MainFragment? = null

    private val loginViewModel by lazy {
        ViewModelProvider(this, LoginViewModelFactory(requireContext())).get(LoginViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val email = view.findViewById<EditText>(R.id.email)
        val password = view.findViewById<EditText>(R.id.password)
        val loginButton = view.findViewById<LoadingButton>(R.id.btn_login)
        loginButton.setBtnText(getString(R.string.title_activity_login))
        loginButton.setRobinLoadingButtonClick {
            val address = email.text.toString().trim()
            val secret = password.text.toString()
            val missing = when {
                address.isEmpty() -> R.string.enter_your_email_message
                secret.isEmpty() -> R.string.enter_your_password_message
                else -> 0
            }
            if (missing != 0) {
                loginButton.revertAnimation()
                ViewUtils.showToast(context, getString(missing))
            } else {
                loginWithCredentials(address, secret, true, source) { message ->
                    loginButton.showFailure()
                    val activity = activity ?: return@loginWithCredentials
                    val limited = listOf("login", "attempt", "limit").all { message.contains(it, ignoreCase = true) }
                    ViewUtils.showAlert(activity,
                        getString(if (limited) R.string.login_limit_exceeded_msg else R.string.invalid_credentials_message))
                }
            }
        }
        val sendCode = view.findViewById<Button>(R.id.btn_send_code)
        sendCode.visibility = if (AppConfig.otpLoginEnabled) View.VISIBLE else View.GONE
        sendCode.setOnClickListener { sendCode(email.text.toString().trim()) }
        view.findViewById<View>(R.id.tv_forgot_password).setOnClickListener {
            startActivity(Intent(requireActivity(), ResetPasswordActivityKt::class.java).putExtra("source", source))
        }
        view.findViewById<View>(R.id.tv_register).setOnClickListener {
            startActivity(Intent(requireActivity(), RegisterActivityKt::class.java).putExtra("source", source))
        }
    }

    /**
     * Signs the customer in on the storefront; saveCredentials keeps the password for the next
     * launch's sign-in, and the sign-in is logged under source. onError gets the storefront's
     * message, on the main thread.
     */
    fun loginWithCredentials(email: String, password: String, saveCredentials: Boolean, source: String, onError: (String) -> Unit) {
        val main = Handler(Looper.getMainLooper())
        ShopifyAuth.loginWithEmail(email, password, { user ->
            main.post {
                PrefStore.save("CustomerEmailPrefs", user.email)
                DataStore.save("USER EMAIL", user.email)
                DataStore.save("USER ID", user.id)
                if (saveCredentials) {
                    PrefStore.save("CustomerPassword", password)
                    DataStore.save("USER PASSWORD", password)
                }
                val activity = activity ?: return@post
                CommonAppUtils.saveUser(activity, user)
                UserTracker.setUserId(user.id)
                PostLoginHelper.handleLoginSuccess(activity)
                AppLogger.logEvent(EventCategory.LOGIN.label(), source, JSONObject().put("email", user.email),
                    LogLevel.INFO, TrackerType.BUSINESS_METRICS)
                // Where the sign-in was asked for, as the code sign-in goes: the live screen, or back to the bottom bar's tab.
                val tab = mainFragment
                when {
                    this.source == "live_video" -> {
                        activity.startActivity(Intent(activity, BlynkAudienceLiveVideoActivity::class.java))
                        activity.finish()
                    }
                    tab != null -> tab.openTab(this.source, AppConstants.EMPTY_STRING, true, null, activity)
                    else -> activity.finish()
                }
            }
        }, { error -> main.post { onError(error.message.orEmpty()) } })
    }

    /** Sends a login code to the e-mail and shows the code screen in this page's place. */
    private fun sendCode(email: String) {
        if (email.isEmpty() || !ViewUtils.isValidEmail(email)) {
            ViewUtils.showToast(context, getString(if (email.isEmpty()) R.string.enter_your_email_message else R.string.invalid_email_message))
            return
        }
        loginViewModel.sendEmailOtp(EmailOtpRequest(AppConstants.APP_ID, email), { sent ->
            val otp = OtpFragment()
            otp.email = email
            otp.source = source
            otp.autoSubmit = true
            otp.initialResendTime = sent.validity?.toLong() ?: 0L
            otp.loginFragmentKt = this
            mainFragment?.let { otp.mainFragment = it }
            parentFragmentManager.beginTransaction().replace(id, otp).addToBackStack(null).commit()
        }, { error ->
            AppUtils.showMessageDialog(requireActivity(), ViewUtils.errorMessage(error).orEmpty(), getString(R.string.ok_button_title)) {}
        })
    }
}
