/*
 * Runs the one-time-code sign-in step: a code is requested for an email (and a phone when one is
 * given), the six typed digits are verified, and the verified response drives the actual sign-in.
 * The host sets phone, email, source, autoSubmit, initialResendTime, loginFragmentKt and
 * mainFragment, and setupViews and the login paths read them. A verify response is kept in
 * otpLoginResponse and handed to handleOtpLoginResponse. That method signs in with returned
 * credentials through loginFragmentKt when a password is present, and with a token through
 * ShopifyAuth otherwise. A token sign-in ends in completeLogin, which stores the session and picks
 * the next screen from source. An unauthorized failure refreshes the auth token and replays the
 * kept response; other failures end in a failure animation and an alert.
 */
package com.qualaro.robin.kotlin.ui.login.fragment

import response.OtpLoginResponse
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import factory.AccountViewModelFactory
import factory.AuthTokenViewModelFactory
import factory.LoginViewModelFactory
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.activity.CartActivity
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.activity.MyAddressActivity
import com.qualaro.robin.activity.NewAddressActivity
import com.qualaro.robin.activity.OrderSummaryActivity
import com.qualaro.robin.fragment.MainFragment
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkAudienceView.activity.BlynkAudienceLiveVideoActivity
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.utils.CommonAppUtils
import com.qualaro.utils.LanguageUtils
import com.qualaro.utils.UserTracker
import com.qualaro.utils.ViewUtils
import app.account.ShopifyAuth
import app.helpers.AppLogger
import app.helpers.AppUtils
import app.helpers.PostLoginHelper
import app.viewmodel.AccountViewModel
import app.viewmodel.AuthTokenViewModel
import app.viewmodel.LoginViewModel
import app.viewmodel.ReloadListener
import localization.CartStrings
import localization.ErrorStrings
import localization.LoginStrings
import events.EventAction
import logging.EventCategory
import retrofit2.HttpException
import resources.ColorRes
import resources.DrawableRes
import res.StringRes
import databinding.FragmentOtpBinding
import prefs.PrefStore
import request.EmailOtpRequest
import request.EmailPhoneOtpRequest
import request.OtpVerifyRequest
import util.OtpInputWatcher
import session.SessionHelper

/**
 * The state kept here outlives single requests: otpLoginResponse is held so that a token refresh
 * or a delayed retry can replay the same sign-in, and the resend countdown is kept so onDestroy
 * can cancel it.
 */
class OtpFragment : Fragment(), LifecycleObserver {

    // ==================== VIEW BINDING & STATE ====================
    private var otpFormShown = false
    /**
     * This is assigned in onCreateView, and every view access below assumes it is already set.
     */
    lateinit var binding: FragmentOtpBinding
    /**
     * An empty phone means email only: the email-only send endpoint is used, and the verify
     * request carries null instead of a phone.
     */
    var phone = ""
    var email = ""
    /**
     * This picks the destination in completeLogin. The recognised values are "cart",
     * "cart_loginEnabledCheckout", "live_video", the rewards tab key and the my-account key; any
     * other value leads to the home screen.
     */
    var source = ""
    /**
     * This is read only for the rewards and my-account sources, so it must be set before a login
     * with either of those sources completes.
     */
    lateinit var mainFragment: MainFragment
    /**
     * It is set by the verify success callback. It is read back when a token refresh or a delayed
     * retry replays the sign-in, and it is cleared after the delayed replay in
     * loginWithOtpCredentials, so that replay happens only once.
     */
    private var otpLoginResponse: OtpLoginResponse? = null
    // ==================== LIFECYCLE ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment registers itself on its own lifecycle as a LifecycleObserver.
        lifecycle.addObserver(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // It inflates without attaching to the container, because the fragment manager adds the
        // returned root itself.
        binding = FragmentOtpBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The countdown is a lateinit that exists only after startResendTimer has run, hence the
     * isInitialized check. Cancelling it stops a pending onFinish from touching the binding after
     * the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (::resendCountDownTimer.isInitialized) {
                resendCountDownTimer.cancel()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each view model is created on first use, scoped to this fragment, with a factory built from
     * requireContext(). The first access must therefore happen while the fragment is attached, or
     * requireContext throws.
     */
    private val loginViewModel by lazy {
        ViewModelProvider(this, LoginViewModelFactory(requireContext()))
            .get(LoginViewModel::class.java)
    }
    private val accountViewModel by lazy {
        ViewModelProvider(this, AccountViewModelFactory(requireContext()))
            .get(AccountViewModel::class.java)
    }
    private val authTokenViewModel by lazy {
        ViewModelProvider(this, AuthTokenViewModelFactory(requireContext()))
            .get(AuthTokenViewModel::class.java)
    }

    /**
     * The value is in seconds, because startResendTimer multiplies by 1000. For example, 30 starts
     * a 30000 ms countdown as soon as the view is set up, while 0 starts none.
     */
    var initialResendTime = 0L
    /**
     * When this is true, setupViews goes straight to the OTP form and skips the email form. No
     * code is sent from this class in that case, so the host is expected to have sent one already.
     */
    var autoSubmit = false
    /**
     * This is used only by loginWithOtpCredentials for the username-and-password sign-in.
     */
    lateinit var loginFragmentKt: LoginFragmentKt
    /**
     * The views are styled and wired first, and only then is the digit watcher attached to the
     * same binding. Any failure is reported and does not crash the screen.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            setupViews()
            attachInputWatcher()
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
        }
    }

    // ==================== SETUP ====================

    fun setupViews() {
        try {
            // Each helper has its own try/catch, so one failing step, such as a malformed colour,
            // skips only the rest of that helper.
            loadStoreLogo()
            applyAccentColors()
            applyTextStyles()
            setupOtpInput()
            setupButtons()

            if (autoSubmit) {
                otpFormShown = true
                showOtpForm()
            }

            // Resend stays disabled until a countdown finishes. With initialResendTime 0 no timer
            // starts here, so it stays disabled until a send fails, or succeeds and its timer runs out.
            binding.resendButton.isEnabled = false
            if (initialResendTime > 0) {
                startResendTimer(initialResendTime)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Color.parseColor throws on a malformed hex string. The catch then skips everything after the
     * failing line, including the title, subtitle and email texts.
     */
    private fun applyTextStyles() {
        try {
            binding.emailLayout.setBoxStrokeColor(Color.parseColor(AppConstants.ACCENT_COLOR))
            binding.emailLayout.hint = LanguageUtils.fetchTranslation(
                CartStrings.emailHint(),
                resources.getString(StringRes.email_hint)
            )
            binding.emailLayout.setHintTextColor(
                ColorStateList.valueOf(Color.parseColor(AppConstants.ACCENT_COLOR))
            )

            // In dark theme the spinner takes the toolbar content colour; otherwise it takes the
            // toolbar colour itself.
            if (ViewUtils.isDarkTheme()) {
                binding.progressBar.indeterminateTintList =
                    ColorStateList.valueOf(Color.parseColor(AppConstants.TOOLBAR_CONTENT_COLOR))
            } else {
                binding.progressBar.indeterminateTintList =
                    ColorStateList.valueOf(Color.parseColor(AppConstants.TOOLBAR_COLOR))
            }

            binding.titleText.text = LanguageUtils.fetchTranslation(
                LoginStrings.confirmYourNumber(),
                resources.getString(StringRes.confirm_your_number)
            )
            binding.subtitleText.text = LanguageUtils.fetchTranslation(
                LoginStrings.enterSixDigitCode(),
                resources.getString(StringRes.enter_the_6_digit_code)
            )
            // The email is shown as it was passed in, so the user can check where the code went.
            binding.emailText.text = email

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun applyAccentColors() {
        try {
            // The fill and the 3-pixel stroke both use the accent colour, so the stroke does not
            // show as a separate border; the corners round at 10 pixels.
            val drawable = GradientDrawable().apply {
                setColor(Color.parseColor(AppConstants.ACCENT_COLOR))
                setStroke(3, Color.parseColor(AppConstants.ACCENT_COLOR))
                cornerRadius = 10f
            }
            // The same drawable instance is set as the background of both buttons.
            binding.submitButton.background = drawable
            binding.continueButton.background = drawable
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadStoreLogo() {
        try {
            // An empty logo URL leaves the logo view as it is in the layout.
            if (AppConstants.APP_LOGO_URL.isNotEmpty()) {
                AppUtils.loadCircleImage(
                    binding.imgStoreLogo,
                    AppConstants.APP_LOGO_URL,
                    requireContext()
                )
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
        }
    }

    private fun attachInputWatcher() {
        try {
            // The watcher instance is not stored, so all of its wiring must happen inside its
            // constructor using the binding it receives.
            OtpInputWatcher(binding)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupButtons() {
        try {
            val submitText = LanguageUtils.fetchTranslation(
                LoginStrings.submitButtonTitle(),
                resources.getString(StringRes.str_bottomsheet_submit)
            )
            val continueText = LanguageUtils.fetchTranslation(
                LoginStrings.continueButtonTitle(),
                resources.getString(StringRes.continue_button_title)
            )
            // The submit button runs submitAction, which setupOtpInput assigns. setupViews
            // therefore calls setupOtpInput first; in the other order the !! throws, the catch
            // swallows it, and neither button is wired. The continue button sends a code and
            // shows the OTP form.
            binding.submitButton.setRobinLoadingButtonClick(submitAction!!)
            // This also marks the form as shown before the request goes out, so the form switch
            // does not wait for the network.
            binding.continueButton.setRobinLoadingButtonClick {
                otpFormShown = true
                showOtpForm()
                if (phone.isNotEmpty()) sendOtpEmailAndPhone()
                else sendOtpEmail()
            }

            // The two branches differ only in the final text colour: the configured hex when
            // PRIMARY_BUTTON_TEXT_COLOR is set, and the white resource otherwise. In both,
            // setTextColorInt(-1) first applies opaque white as an ARGB int.
            if (AppConstants.PRIMARY_BUTTON_TEXT_COLOR.isNotEmpty()) {
                binding.submitButton
                    .setAnimationDuration(800)
                    .setStartIcon(
                        AppCompatResources.getDrawable(
                            requireContext(), DrawableRes.ic_done
                        )
                    )!!
                    .setEndIcon(
                        AppCompatResources.getDrawable(
                            requireContext(), DrawableRes.ic_close
                        )
                    )
                    .setText(submitText)
                    .setTextColorInt(-1)
                    .setTextColorHex(AppConstants.PRIMARY_BUTTON_TEXT_COLOR)
                binding.continueButton
                    .setAnimationDuration(800)
                    .setStartIcon(
                        AppCompatResources.getDrawable(
                            requireContext(), DrawableRes.ic_done
                        )
                    )!!
                    .setEndIcon(
                        AppCompatResources.getDrawable(
                            requireContext(), DrawableRes.ic_close
                        )
                    )
                    .setText(continueText)
                    .setTextColorInt(-1)
                    .setTextColorHex(AppConstants.PRIMARY_BUTTON_TEXT_COLOR)
            } else {
                binding.submitButton
                    .setAnimationDuration(800)
                    .setStartIcon(
                        AppCompatResources.getDrawable(
                            requireContext(), DrawableRes.ic_done
                        )
                    )!!
                    .setEndIcon(
                        AppCompatResources.getDrawable(
                            requireContext(), DrawableRes.ic_close
                        )
                    )
                    .setText(submitText)
                    .setTextColorInt(-1)
                    .setTextColorRes(ColorRes.white)
                binding.continueButton
                    .setAnimationDuration(800)
                    .setStartIcon(
                        AppCompatResources.getDrawable(
                            requireContext(), DrawableRes.ic_done
                        )
                    )!!
                    .setEndIcon(
                        AppCompatResources.getDrawable(
                            requireContext(), DrawableRes.ic_close
                        )
                    )
                    .setText(continueText)
                    .setTextColorInt(-1)
                    .setTextColorRes(ColorRes.white)
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
        }
    }

    // ==================== EMAIL & OTP SENDING ====================

    private fun sendOtpEmailAndPhone() {
        try {
            // The progress bar stays visible until the success callback sees status 201, or until
            // the failure callback runs.
            binding.progressBar.visibility = View.VISIBLE
            // The request carries both email and phone, so the code is sent to both.
            val body = EmailPhoneOtpRequest(AppConstants.APP_ID, email, phone)

            loginViewModel.loginWithEmail(body, {
                // Only status 201 hides the progress bar and starts the countdown from the
                // response's validity in seconds; for example, a validity of 60 gives a 60-second
                // timer. Any other status changes nothing here.
                if (it.status == 201) {
                    binding.progressBar.visibility = View.GONE
                    startResendTimer(it.validity!!.toLong())
                    // Resend stays off while the countdown runs, and the timer's onFinish turns it
                    // back on.
                    binding.resendButton.isEnabled = false
                }
            }, {
                // On failure, resend is enabled at once and coloured with the accent, so the user
                // can retry without waiting.
                binding.progressBar.visibility = View.GONE
                binding.resendButton.isEnabled = true
                binding.resendButton.setTextColor(Color.parseColor(AppConstants.ACCENT_COLOR))
                // The HTTP error body is read as UTF-8 text and parsed into a translation key and
                // a message. The dialog shows the translated message, with the server message as
                // the fallback.
                val error = (it as HttpException).response()!!.errorBody()!!
                    .bytes().toString(charset = Charsets.UTF_8)
                val myError = ViewUtils.parseErrorResponse(error)
                AppUtils.showMessageDialog(
                    requireActivity(),
                    LanguageUtils.fetchTranslation(myError.translationKey, myError.message!!),
                    LanguageUtils.fetchTranslation(
                        CartStrings.okButtonTitle(),
                        resources.getString(StringRes.ok_button_title)
                    )
                ) {}
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This follows the same flow as sendOtpEmailAndPhone, but the request carries only the email.
     */
    private fun sendOtpEmail() {
        try {
            binding.progressBar.visibility = View.VISIBLE
            val body = EmailOtpRequest(AppConstants.APP_ID, email)

            loginViewModel.sendEmailOtp(body, {
                if (it.status == 201) {
                    binding.progressBar.visibility = View.GONE
                    startResendTimer(it.validity!!.toLong())
                    binding.resendButton.isEnabled = false
                }
            }, {
                binding.progressBar.visibility = View.GONE
                binding.resendButton.isEnabled = true
                binding.resendButton.setTextColor(Color.parseColor(AppConstants.ACCENT_COLOR))
                val error = (it as HttpException).response()!!.errorBody()!!
                    .bytes().toString(charset = Charsets.UTF_8)
                val myError = ViewUtils.parseErrorResponse(error)
                AppUtils.showMessageDialog(
                    requireActivity(),
                    LanguageUtils.fetchTranslation(myError.translationKey, myError.message!!),
                    LanguageUtils.fetchTranslation(
                        CartStrings.okButtonTitle(),
                        resources.getString(StringRes.ok_button_title)
                    )
                ) {}
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This holds the countdown created by the latest startResendTimer call, and onDestroy cancels
     * it.
     */
    lateinit var resendCountDownTimer: CountDownTimer
    var pendingSms: Boolean = false
    /**
     * The time is in seconds, and ticks arrive every 1000 ms. The button turns grey at the start,
     * and its label is rewritten on each tick until onFinish restores the resend text and the
     * accent colour.
     */
    private fun startResendTimer(time: Long) {
        try {
            // This is a var because onTick rewrites it in place on every tick.
            var text = LanguageUtils.fetchTranslation(
                LoginStrings.resendCodeTimer(),
                resources.getString(StringRes.resend_code_timer)
            )
            val resendText = LanguageUtils.fetchTranslation(
                LoginStrings.resendCode(),
                resources.getString(StringRes.resend_code)
            )
            binding.resendButton.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    ColorRes.gray
                )
            )
            // This is the literal the translated timer string is expected to contain. If the
            // string lacks it, replace finds nothing and the label stays the untouched text for
            // the whole countdown.
            var timerPlaceholder = "{{timer}}"

            resendCountDownTimer = object : CountDownTimer(time * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // The shown count takes the placeholder's place for the next tick
                    val seconds = (millisUntilFinished / 1000).toString()
                    // For example, "Resend in {{timer}}s" with 29 seconds left becomes "Resend in
                    // 29s", and the placeholder becomes "29". On the next tick, "29" is replaced
                    // by "28", and so on.
                    text = text.replace(timerPlaceholder, seconds)
                    timerPlaceholder = seconds
                    binding.resendButton.text = text
                }

                // This is the only place in this class where resend is enabled after a countdown.
                override fun onFinish() {
                    binding.resendButton.isEnabled = true
                    binding.resendButton.text = resendText
                    binding.resendButton.setTextColor(Color.parseColor(AppConstants.ACCENT_COLOR))
                }
            }.start()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ==================== INPUT HANDLING ====================

    private var submitAction: (() -> Unit)? = null

    /**
     * Despite its name, this plays the button's failure state. The loading animation starts, and
     * one second later the end icon is cleared and showFailure runs. With showDialogAndGoBack set,
     * a login-failed dialog then appears, and its OK button navigates back.
     */
    private fun stopLoadingAndNotify(showDialogAndGoBack: Boolean = false) {
        try {
            binding.submitButton.startAnimation()
            Handler(Looper.getMainLooper()).postDelayed({
                // The delayed block may run after the fragment is detached, where requireContext
                // and requireActivity would throw, so it returns early.
                if (!isAdded) return@postDelayed
                // Playing Failure animation...
                binding.submitButton.setEndIcon(
                    ContextCompat.getDrawable(
                        requireContext(),
                        ColorRes.transparent
                    )
                )
                binding.submitButton.showFailure()

                if (showDialogAndGoBack) {
                    AppUtils.showMessageDialog(
                        requireActivity(),
                        LanguageUtils.fetchTranslation(
                            LoginStrings.loginFailedMessage(),
                            getString(StringRes.login_failed_please_try_again_after_sometime_or_use_a_different_login)
                        ),
                        LanguageUtils.fetchTranslation(
                            CartStrings.okButtonTitle(),
                            resources.getString(StringRes.ok_button_title)
                        )
                    ) {
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                    }
                }
            }, 1000)
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
        }
    }

    private fun showOtpForm() {
        try {
            // Only one of the two forms is visible at a time: the email form hides as the digit
            // form appears.
            binding.emailForm.visibility = View.GONE
            binding.otpForm.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This builds the submit action and wires the resend button. setupButtons reads submitAction
     * afterwards, so this must run first.
     */
    private fun setupOtpInput() {
        try {
            // The six boxes are joined in order into the companion otp. For example, boxes holding
            // 4, 0, 2, 9, 1 and 7 give "402917", while any empty box makes the length less than 6
            // and leads to the error alert.
            submitAction = {
                otp =
                    binding.otp1.text.toString() + binding.otp2.text.toString() + binding.otp3.text.toString() + binding.otp4.text.toString() + binding.otp5.text.toString() + binding.otp6.text.toString()

                binding.submitButton.startLoading()

                if (otp.length == 6) {
                    context?.let {
                        if (AppConfig.newAddonObject.restrictShopifySdkCall.android.softRestriction) {
                            AppUtils.showAppUpdateDialog(it)
                            binding.submitButton.stopLoading()
                        }
                    }
                    // An empty phone is sent as null, so an email-only login verifies without a
                    // phone field.
                    val request = OtpVerifyRequest(
                        AppConstants.APP_ID,
                        email,
                        otp,
                        phone.ifEmpty { null }
                    )
                    // On success, the response is kept first, so an unauthorized failure later in
                    // the sign-in can replay it. Failures go to handleLoginError.
                    loginViewModel.verifyOtp(
                        request,
                        { response ->
                            otpLoginResponse = response
                            handleOtpLoginResponse(response)
                        },
                        { handleLoginError(it) }
                    )
                } else {
                    // Loading stops before the alert, so the button is usable again once the user
                    // fixes the code.
                    binding.submitButton.stopLoading()
                    ViewUtils.showAlert(
                        requireActivity(),
                        resources.getString(StringRes.enter_otp_error_msg)
                    )
                }
            }

            // The button is disabled and greyed before the request. The send methods then either
            // start a new countdown on 201 or re-enable the button on failure.
            binding.resendButton.setOnClickListener {
                binding.resendButton.isEnabled = false
                binding.resendButton.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        ColorRes.gray
                    )
                )
                if (phone.isNotEmpty()) sendOtpEmailAndPhone()
                else sendOtpEmail()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ==================== LOGIN ====================
    private fun loginWithToken(token: String) {
        try {
            // Without a network, the error goes through handleLoginError. Unless
            // isUnauthorizedError matches it, the message lacks the limit words, so the
            // invalid-credentials alert is shown.
            if (MyApplicationKt.isNetworkAvailable()) {
                // On success, the token used here is passed on and stored as the multipass access
                // token.
                ShopifyAuth.loginWithToken(token, {
                    completeLogin(it, token)
                }, {
                    handleLoginError(it)
                })
            } else {
                handleLoginError(Throwable("NO INTERNET CONNECTION"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The callback receives a string, s. While a response is still kept, s is wrapped in a
     * Throwable and tested for an unauthorized error. If it matches, the token is refreshed and
     * the response replayed; otherwise the response is replayed once after 2 seconds and then
     * cleared. A later callback therefore finds no kept response and shows the failure dialog that
     * navigates back.
     */
    private fun loginWithOtpCredentials(username: String, password: String) {
        try {
            loginFragmentKt.loginWithCredentials(
                username,
                password,
                false,
                "otpLogin"
            ) { s ->
                if(otpLoginResponse!==null){
                    if (AppUtils.isUnauthorizedError(Throwable(s))) {
                        authTokenViewModel.refreshToken(object : ReloadListener {
                            override fun onRetry() {
                                handleOtpLoginResponse(otpLoginResponse!!)
                            }
                            override fun onFailure() {
                                activity?.runOnUiThread {
                                    activity?.let { activity ->
                                        AppUtils.showMessageDialog(
                                            activity,
                                            LanguageUtils.fetchTranslation(
                                                CartStrings.reloadAppMessage(),
                                                this@OtpFragment.resources.getString(StringRes.reload_app_message)
                                            ),
                                            LanguageUtils.fetchTranslation(
                                                CartStrings.okButtonTitle(),
                                                this@OtpFragment.resources.getString(StringRes.ok_button_title)
                                            )
                                        ) {
                                            reloadApp()
                                        }
                                    }
                                }
                            }
                        })
                    } else {
                        Handler(Looper.getMainLooper()).postDelayed({
                            handleOtpLoginResponse(otpLoginResponse!!)
                            otpLoginResponse = null
                        }, 2000)
                    }
                }else{
                    // Reaching here means the kept response was already replayed and cleared, or
                    // was never set.
                    stopLoadingAndNotify(true)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A non-empty password takes precedence over the token. For example, a response with email,
     * password and token signs in with credentials, and the token is used only when the password
     * is null or empty. A response with neither password nor token makes the !! throw; the catch
     * prints it, and no sign-in starts.
     */
    private fun handleOtpLoginResponse(otpLoginResponse: OtpLoginResponse) {
        try {
            if (!otpLoginResponse.password.isNullOrEmpty()) {
                if (otpLoginResponse.email!!.isNotEmpty() && otpLoginResponse.password!!.isNotEmpty()) {
                    loginWithOtpCredentials(otpLoginResponse.email, otpLoginResponse.password)
                }
            } else if (otpLoginResponse.token!!.isNotEmpty()) {
                loginWithToken(otpLoginResponse.token)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An unauthorized error with a kept response triggers a token refresh, and onRetry replays the
     * same response. If the refresh fails, a dialog offers to reload the app. Every other error is
     * logged and ends in the failure animation plus an alert chosen by the message text.
     */
    private fun handleLoginError(it: Throwable) {
        try {
            if (AppUtils.isUnauthorizedError(it)&&otpLoginResponse!=null) {
                authTokenViewModel.refreshToken(object : ReloadListener {
                    override fun onRetry() {
                        handleOtpLoginResponse(otpLoginResponse!!)
                    }

                    override fun onFailure() {
                        activity?.let { activity ->
                            activity.runOnUiThread {
                                AppUtils.showMessageDialog(
                                    activity,
                                    LanguageUtils.fetchTranslation(
                                        CartStrings.reloadAppMessage(),
                                        this@OtpFragment.resources.getString(StringRes.reload_app_message)
                                    ),
                                    LanguageUtils.fetchTranslation(
                                        CartStrings.okButtonTitle(),
                                        this@OtpFragment.resources.getString(StringRes.ok_button_title)
                                    )
                                ) {
                                    reloadApp()
                                }
                            }
                        }
                    }
                })
            } else {
                AppLogger.logError(
                    EventCategory.LOGIN.label(),
                    EventCategory.LOGIN.label(),
                    it
                )
                // Posting to the main looper keeps the view and dialog calls on the UI thread,
                // whichever thread delivered the error.
                Handler(Looper.getMainLooper()).post {
                    try {
                        stopLoadingAndNotify()
                        // The match is case-sensitive and needs all three words. For example, "Too
                        // many login attempts, limit reached" shows the limit alert, while "Login
                        // Attempt Limit" falls to invalid credentials. A null message makes the !!
                        // throw, and the catch below then shows the invalid-credentials alert.
                        if (it.message!!.contains("login")
                            && it.message!!.contains("attempt")
                            && it.message!!.contains("limit")
                        ) {
                            ViewUtils.showAlert(
                                requireActivity(),
                                LanguageUtils.fetchTranslation(
                                    ErrorStrings.loginLimitExceededMessage(),
                                    resources.getString(StringRes.login_limit_exceeded_msg)
                                )
                            )
                        } else {
                            ViewUtils.showAlert(
                                requireActivity(),
                                LanguageUtils.fetchTranslation(
                                    ErrorStrings.invalidCredentialsMessage(),
                                    resources.getString(StringRes.invalid_credentials_message)
                                )
                            )
                        }
                    } catch (e: Exception) {
                        MyApplicationKt.reportException(e, true)
                        e.printStackTrace()
                        ViewUtils.showAlert(
                            requireActivity(),
                            LanguageUtils.fetchTranslation(
                                ErrorStrings.invalidCredentialsMessage(),
                                resources.getString(StringRes.invalid_credentials_message)
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
        }
    }

    // Restarts the app from the home screen
    private fun reloadApp() {
        // NEW_TASK together with CLEAR_TASK clears the current task, so the home screen becomes
        // the only activity.
        val intent = Intent(requireActivity(), HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * The session is stored and refreshed first; routing by source follows. Each cart and home
     * route shows success on the button and then waits one second before starting the next
     * activity and finishing this one.
     */
    private fun completeLogin(user: UserSession, multipassToken: String) {
        try {
            // The email is stored in two stores: PrefStore, and DataStore under "USER EMAIL".
            PrefStore.save("CustomerEmailPrefs", user.email)

            // The stored checkout id and URL are reset to empty strings and the multipass flag is
            // switched on. The token that produced this login is kept under
            // MULTI_PASS_ACCESS_TOKEN.
            DataStore.run {
                save("USER EMAIL", user.email)
                save("USER ID", user.id)
                save("CHECKOUT_ID", "")
                save("CHECKOUT_URL", "")
                save("MULTI PASS ENABLE", true)
                save("MULTI_PASS_ACCESS_TOKEN", multipassToken)
            }
            accountViewModel.refreshSession()

            // The session helper refresh runs on the UI thread.
            requireActivity().runOnUiThread {
                SessionHelper.refresh(requireActivity())
            }

            val isLoggedIn = UserSession.getCurrentUser() != null
            val isFlitsSubscribed = AppConfig.rewardifyFlagEnabled || AppConfig.flitsEnabled

            if (isLoggedIn && isFlitsSubscribed) {
                accountViewModel.logoutUser()
            }
            CommonAppUtils.saveUser(requireActivity(), user)

            UserTracker.setUserId(user.id)
            PostLoginHelper.handleLoginSuccess(requireActivity())

            // Within "cart", the checks run in order, and each branch returns, so only one
            // navigation is queued: skip shipping leads to the order summary; a default address is
            // copied to the order and leads to the summary; saved addresses lead to the address
            // list; otherwise the new-address screen opens.
            when (source) {
                "cart" -> {
                    if (AppConfig.getCurrentOrder().skipShippingAddress) {
                        requireActivity().runOnUiThread {
                            binding.submitButton.showSuccess()
                            binding.submitButton.stopLoading()
                            Handler(Looper.getMainLooper()).postDelayed({
                                val intent = Intent(
                                    requireActivity(),
                                    OrderSummaryActivity::class.java
                                )
                                intent.putExtra("source", source)
                                startActivity(intent)
                                AppUtils.overrideSlideInRight(
                                    requireActivity()
                                )
                                requireActivity().finish()
                            }, 1000)
                        }
                        return
                    }
                    if (UserSession.getCurrentUser().defaultAddress != null) {
                        requireActivity().runOnUiThread {
                            binding.submitButton.showSuccess()
                            binding.submitButton.stopLoading()
                            Handler(Looper.getMainLooper()).postDelayed({
                                // The order's shipping address is set inside the delayed block,
                                // just before the summary screen is started.
                                AppConfig.getCurrentOrder().shippingAddress =
                                    UserSession.getCurrentUser().defaultAddress
                                val intent = Intent(
                                    requireActivity(),
                                    OrderSummaryActivity::class.java
                                )
                                intent.putExtra("source", source)
                                startActivity(intent)
                                AppUtils.overrideSlideInRight(
                                    requireActivity()
                                )
                                requireActivity().finish()
                            }, 1000)
                        }
                        return
                    }
                    if (user.addressList.size > 0) {
                        requireActivity().runOnUiThread {
                            binding.submitButton.showSuccess()
                            binding.submitButton.stopLoading()
                            Handler(Looper.getMainLooper()).postDelayed({
                                val intent = Intent(requireActivity(), MyAddressActivity::class.java)
                                intent.putExtra("source", source)
                                startActivity(intent)
                                AppUtils.overrideSlideInRight(
                                    requireActivity()
                                )
                                requireActivity().finish()
                            }, 1000)
                        }
                        return
                    }
                    requireActivity().runOnUiThread {
                        binding.submitButton.showSuccess()
                        binding.submitButton.stopLoading()
                        Handler(Looper.getMainLooper()).postDelayed({
                            val intent = Intent(requireActivity(), NewAddressActivity::class.java)
                            intent.putExtra("userDetail", "New User")
                            intent.putExtra("source", source)
                            startActivity(intent)
                            AppUtils.overrideSlideInRight(requireActivity())
                            requireActivity().finish()
                        }, 1000)
                    }
                }

                "cart_loginEnabledCheckout" -> {
                    // Unlike the cart routes, this one opens the cart immediately, with no success
                    // animation or delay, and passes "loginComplete" as the source.
                    val intent = Intent(activity, CartActivity::class.java)
                    intent.putExtra("source", "loginComplete")
                    startActivity(intent)
                    activity?.finish()
                }

                "live_video" -> {
                    startActivity(Intent(requireActivity(), BlynkAudienceLiveVideoActivity::class.java))
                    requireActivity().finish()
                    AppUtils.overrideSlideInRight(requireActivity())
                }

                else -> {
                    // The rewards key must match exactly, while the my-account key is compared
                    // ignoring case. Both stay inside mainFragment instead of starting an
                    // activity.
                    if (source == AppConstants.BOTTOM_BAR_REWARDS) {
                        mainFragment.openTab(
                            AppConstants.BOTTOM_BAR_REWARDS,
                            AppConstants.EMPTY_STRING, true, null, context
                        )
                        mainFragment.refreshTab()

                    } else if (source.equals(
                            AppConstants.BOTTOM_BAR_MY_ACCOUNT,
                            ignoreCase = true
                        )
                    ) {
                        mainFragment.openMyAccount(context)
                    } else {
                        // Any other source leads to the home screen after the one-second success
                        // display.
                        requireActivity().runOnUiThread {
                            binding.submitButton.showSuccess()
                            binding.submitButton.stopLoading()
                            Handler(Looper.getMainLooper()).postDelayed({
                                val intent = Intent(requireActivity(), HomeActivity::class.java)
                                AppUtils.overrideSlideInRight(requireActivity())
                                startActivity(intent)
                                requireActivity().finish()
                            }, 1000)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A failure anywhere in this method is reported and logged under the OTP category, and
            // no navigation follows.
            MyApplicationKt.reportException(e, true)
            AppLogger.logError(
                EventCategory.OTP.label(),
                EventAction.OTP_LOGIN.label(),
                e
            )
            e.printStackTrace()
        }
    }
    /**
     * Because otp lives on the class, the last submitted code is shared by every instance and
     * stays readable through OtpFragment.otp after this fragment is gone.
     */
    companion object {
        var otp = ""
        private var pendingValue = ""
    }
}
