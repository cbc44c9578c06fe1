/*
 * Shows a password-reset form: the user types an email, the fragment validates it and hands it to
 * a view model, and a custom loading button shows loading, error or done states. On view creation
 * the fragment loads the logo, styles the email field, reads a "source" intent extra, builds the
 * click handler and then gives that handler to the button. The click handler leads to
 * resetPassword, which checks an update restriction and connectivity before starting the request.
 * Results come back through callbacks that post UI work to the main looper. An unauthorized error
 * refreshes the token and retries the request. Most steps catch and report their own exceptions so
 * one failure does not stop the rest.
 */
package com.qualaro.robin.kotlin.ui.resetpassword.fragment

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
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
import factory.ViewModelFactory
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.utils.AppUtils
import com.qualaro.utils.LanguageUtils
import com.qualaro.utils.ViewUtils
import app.helpers.AppUtils as AppHelper
import translations.CartStrings
import translations.EmailStrings
import translations.ResetStrings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.delay
import app.viewmodel.AuthTokenViewModel
import app.viewmodel.PasswordResetViewModel
import resources.ColorRes
import resources.DrawableRes
import resources.StringRes
import databinding.ResetPasswordBinding

/**
 * Fragment that lets the user request a password reset e-mail.
 */
class ResetPasswordFragmentKt : Fragment(), LifecycleObserver {
    /**
     * Assigned in onCreateView, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ResetPasswordBinding
    /**
     * Built directly instead of through ViewModelProvider, so each fragment instance gets its own
     * new view model.
     */
    private val resetViewModel = PasswordResetViewModel()
    /**
     * Lazy because requireContext() throws until the fragment is attached; this is first read only
     * on the unauthorized-retry path.
     */
    private val authViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(requireContext())).get(AuthTokenViewModel::class.java)
    }
    /**
     * Stays null until createClickAction runs; setupButton force-unwraps it, so those two calls
     * must keep their order.
     */
    private var clickAction: (() -> Unit)? = null
    /**
     * Stays an empty string unless readSource finds the extra; only this class can change it.
     */
    var source: String = ""
        private set

    /**
     * Shows the error state at once, then after 1000 ms on the main dispatcher swaps the error
     * drawable for a transparent one and reverts the button.
     */
    private fun beginErrorAnimation() {
        try {
            binding.btnResetPassword.showErrorAnimation()
            CoroutineScope(Dispatchers.Main).launch {
                delay(1000)
                // If the fragment was detached during the delay, the coroutine ends here without
                // touching the button.
                val ctx = context ?: return@launch
                binding.btnResetPassword.setLoziErrorAnimation(
                    ContextCompat.getDrawable(
                        ctx,
                        ColorRes.transparent
                    )
                )

                binding.btnResetPassword.revertErrorAnimation()
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
        }
    }

    /**
     * Posts to the main looper so the toast and animation run on the main thread whatever thread
     * calls this; the isAdded check drops the work if the fragment has left its activity
     * meanwhile.
     */
    private fun postError(error: String) {
        try {
            Handler(Looper.getMainLooper()).post {
                if (!isAdded) return@post
                beginErrorAnimation()
                // resetPassword passes an empty string for every failure except the rate-limit
                // message, so those failures show the translated generic reset message.
                if (error.isNotEmpty()) {
                    ViewUtils.showToast(activity, error)
                } else {
                    ViewUtils.showToast(
                        activity,
                        LanguageUtils.fetchTranslation(
                            ResetStrings.messageKey(),
                            resources.getString(StringRes.reset_password_message)
                        )
                    )
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
        }
    }

    /**
     * Plays the done animation, then shows a dialog with the translated link text; its OK action
     * finishes the host activity.
     */
    private fun postResetSuccess() {
        Handler(Looper.getMainLooper()).post {
            try {
                binding.btnResetPassword.showDoneAnimation()
                binding.btnResetPassword.revertDoneAnimation()
                AppHelper.showMessageDialog(
                    requireActivity(),
                    LanguageUtils.fetchTranslation(
                        ResetStrings.linkTextKey(),
                        resources!!.getString(StringRes.reset_psswd_link_text)
                    ),
                    LanguageUtils.fetchTranslation(
                        CartStrings.okKey(),
                        resources!!.getString(StringRes.ok_button_title)
                    )
                ) { requireActivity().finish() }
            } catch (e: Exception) {
                MyApplicationKt.reportException(e, true)
                e.printStackTrace()
            }
        }
    }


    /**
     * If clickAction is still null, the force-unwrap throws before any styling and the catch
     * reports it, leaving the button with no handler and no styling.
     */
    private fun setupButton() {
        try {
            binding.btnResetPassword.setRobinLoadingButtonClick(clickAction!!)

            // Both branches build the same button; they differ only in the last call. A configured
            // primary text colour sets the button text colour, otherwise the background is set to
            // ColorRes.white.
            if (AppConstants.PRIMARY_BUTTON_TEXT_COLOR.isNotEmpty()) {
                binding.btnResetPassword
                    .setLoziDuration(800)
                    .setLoziSuccessAnimation(
                        AppCompatResources.getDrawable(
                            requireContext(),
                            DrawableRes.ic_done
                        )
                    )!!
                    .setLoziErrorAnimation(
                        AppCompatResources.getDrawable(
                            requireContext(),
                            DrawableRes.ic_close
                        )
                    )
                    .setBtnText(
                        LanguageUtils.fetchTranslation(
                            ResetStrings.titleKey(),
                            resources.getString(StringRes.title_reset_password)
                        )
                    )
                    .setLoziTextColor(Color.WHITE)
                    .setBtnTextColor(AppConstants.PRIMARY_BUTTON_TEXT_COLOR)
            } else {
                binding.btnResetPassword
                    .setLoziDuration(800)
                    .setLoziSuccessAnimation(
                        AppCompatResources.getDrawable(
                            requireContext(),
                            DrawableRes.ic_done
                        )
                    )!!
                    .setLoziErrorAnimation(
                        AppCompatResources.getDrawable(
                            requireContext(),
                            DrawableRes.ic_close
                        )
                    )
                    .setBtnText(
                        LanguageUtils.fetchTranslation(
                            ResetStrings.titleKey(),
                            resources.getString(StringRes.title_reset_password)
                        )
                    )
                    .setLoziTextColor(Color.WHITE)
                    .setBtnBackgroundColor(ColorRes.white)
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
        }
    }

    /**
     * Color.parseColor throws on a colour string it cannot parse; the catch then skips every later
     * step, including the hint text.
     */
    private fun setupEmailField() {
        try {
            binding.emailTil.setBoxStrokeColor(Color.parseColor(AppConstants.ACCENT_COLOR))
            binding.emailTil.hint = LanguageUtils.fetchTranslation(
                CartStrings.emailHintKey(),
                resources.getString(StringRes.email_hint)
            )
            binding.emailTil.setHintTextColor(
                ColorStateList.valueOf(Color.parseColor(AppConstants.ACCENT_COLOR))
            )
            // Runs after the accent hint colour, so a configured primary text colour overrides it.
            if (AppConstants.PRIMARY_BUTTON_TEXT_COLOR.isNotEmpty()) {
                binding.emailTil.setHintTextColor(
                    ColorStateList.valueOf(Color.parseColor(AppConstants.PRIMARY_BUTTON_TEXT_COLOR))
                )
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
        }
    }


    /**
     * With an empty logo URL nothing is loaded and the layout's default image stays.
     */
    private fun loadLogo() {
        try {
            if (AppConstants.APP_LOGO_URL.isNotEmpty()) {
                AppHelper.loadCircleImage(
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

    /**
     * Only stores the handler; validation runs on each button click. Empty input and badly formed
     * input each show a toast and revert the button, since no request is sent. Only an address
     * that passes isValidEmail reaches resetPassword.
     */
    private fun createClickAction() {
        try {
            clickAction = {
                val strEmail = binding.email.text.toString()
                if (strEmail.isEmpty()) ViewUtils.showToast(
                    context,
                    LanguageUtils.fetchTranslation(
                        CartStrings.enterEmailKey(),
                        resources!!.getString(
                            StringRes.enter_your_email_message
                        )
                    )
                )
                    .also {
                        binding.btnResetPassword.revertAnimation()
                    }
                else {
                    if (ViewUtils.isValidEmail(strEmail)) {
                        resetPassword(binding.email.text.toString())
                    } else {
                        ViewUtils.showToast(
                            context,
                            LanguageUtils.fetchTranslation(
                                EmailStrings.invalidEmailKey(),
                                resources!!.getString(StringRes.invalid_email_message)
                            )
                        )
                            .also {
                                binding.btnResetPassword.revertAnimation()
                            }
                    }
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
        }

    }

    /**
     * Each called method has its own try/catch, so a failure in one still lets the later ones run.
     * createClickAction must come before setupButton.
     */
    private fun initViews() {
        try {
            loadLogo()
            setupEmailField()
            readSource()
            createClickAction()
            setupButton()
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
        }
    }

    /**
     * If the extra exists but holds null, the force-unwrap throws, the catch reports it, and
     * source stays an empty string.
     */
    private fun readSource() {
        try {
            if (requireActivity().intent.hasExtra("source")) {
                source = requireActivity().intent.getStringExtra("source")!!
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
        }
    }


    /**
     * The soft-restriction check comes first and only runs when a context exists. If the
     * restriction is set, it shows the update dialog and returns without any request. Offline, it
     * shows a dialog whose callback calls this method again with the same email.
     */
    private fun resetPassword(email: String) {
        try {
            //region  Check SDK nudge
            context?.let {
                if (AppConfig.newAddonObject.restrictShopifySdkCall.android.softRestriction) {
                    AppHelper.showAppUpdateDialog(it)
                    return
                }
            }
            //endregion
            if (MyApplicationKt.isNetworkAvailable()) {
                // The button is set to loading only once the request is actually about to be sent.
                binding.btnResetPassword.startLoading();
                resetViewModel.resetPassword(email, { data ->
                    postResetSuccess()
                }, { error ->
                    if (AppHelper.isUnauthorizedError(Throwable(error))) {
                        // Refresh the token, then retry the request
                        authViewModel.refreshToken { resetPassword(email) }
                    } else if (error.equals(
                            "Resetting password limit exceeded. Please try again later",
                            ignoreCase = true
                        )
                    ) {
                        postError("Resetting password limit exceeded. Please try again later")
                    } else {
                        postError("")
                    }
                })
            } else {
                AppHelper.showNoInternetDialog(requireActivity(), {
                    resetPassword(email)
                })
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
        }

    }

    /**
     * onCreate event of reset password fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.lifecycle.addObserver(this)
    }

    /**
     * on create view of rest password fragment.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with the fragment's own layoutInflater instead of the inflater parameter.
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = ResetPasswordBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen from another activity logs the view
        // again.
        AppUtils.logScreenView("password-reset", activity)
    }

    /**
     * on view created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // Runs here rather than in onCreateView, so the binding and view exist before any
            // method touches them.
            initViews()
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
        }
    }
}
