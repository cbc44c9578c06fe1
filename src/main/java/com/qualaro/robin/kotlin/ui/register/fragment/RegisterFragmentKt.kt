/*
 * Runs the sign-up screen: it styles and fills the form, checks the input, sends it to the store
 * backend, and moves on once the account exists. onViewCreated calls setupViews. That step reads
 * the launch intent into source, productId and guestCheckout, and wires the button to retryAction.
 * A tap then runs validateInputs, then submitRegistration, and then either registerUser or
 * registerStoreHippoUser. Success goes to handleRegisterSuccess, which saves the session and opens
 * the next screen based on source. Failures go to handleError, which can refresh the auth token
 * and call submitRegistration again. The phone prefix comes from loadCountryCodes or the country
 * picker and is kept in countryPrefixCode until submitRegistration reads it.
 */
package com.qualaro.robin.kotlin.ui.register.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.activity.NewAddressActivity
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkAudienceView.activity.BlynkAudienceLiveVideoActivity
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.ui.login.activity.LoginActivityKt
import com.qualaro.robin.kotlin.ui.myaddress.activity.WebViewAddressActivity
import com.qualaro.utils.AnalyticsUtils
import com.qualaro.utils.CartActions
import com.qualaro.utils.EventTracker
import com.qualaro.utils.GrowlyticsTracker
import com.qualaro.utils.LanguageUtils
import com.qualaro.utils.UserIdentity
import com.qualaro.utils.ViewUtils
import app.helpers.AppUtils
import app.helpers.ReviewIntegrations
import app.viewmodel.AuthTokenViewModel
import app.viewmodel.RegisterViewModel
import app.viewmodel.WishlistViewModel
import app.viewmodel.ReloadListener
import factory.AuthTokenViewModelFactory
import factory.RegisterViewModelFactory
import factory.WishlistViewModelFactory
import prefs.PrefStore
import requests.RegisterRequest
import countrycode.CountryCodeResponse
import localization.AccountStrings
import localization.AuthStrings
import localization.CartStrings
import localization.LoginStrings
import localization.PhoneStrings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import web.HtmlLoader
import org.json.JSONObject
import integrations.CleverTapHelper
import registration.RegistrationSync
import resources.ColorRes
import resources.DrawableRes
import res.StringRes
import databinding.FragmentRegisterBinding
import java.net.URI
import java.security.SecureRandom
import java.util.Locale

/**
 * Every binding access needs onCreateView to have run first, because binding is lateinit and only
 * assigned there.
 */
class RegisterFragmentKt : Fragment(), LifecycleObserver {
    /**
     * The three view models are built lazily on first use through their factories with
     * requireContext(), so they are scoped to this fragment and must not be touched before it is
     * attached.
     */
    private val registerViewModel: RegisterViewModel by lazy {
        ViewModelProvider(this, RegisterViewModelFactory(requireContext()))
            .get(
                RegisterViewModel::class.java
            )
    }
    private val authViewModel: AuthTokenViewModel by lazy {
        ViewModelProvider(this, AuthTokenViewModelFactory(requireContext()))
            .get(
                AuthTokenViewModel::class.java
            )
    }
    private val userViewModel: WishlistViewModel by lazy {
        ViewModelProvider(this, WishlistViewModelFactory(requireContext()))
            .get(
                WishlistViewModel::class.java
            )
    }
    /**
     * Starts null. It is set by the country-code callbacks or the picker, and is only read when
     * the phone field is in use. An empty string makes submitRegistration take the prefix from the
     * etCountryCode text instead.
     */
    private var countryPrefixCode: String? = null
    /**
     * countryDialCodes and countryCodes are filled in the same loop, so the same index pairs a
     * dial code with its country code.
     */
    private var countryDialCodes: ArrayList<String>? = null
    private var countryCodes: ArrayList<String>? = null
    lateinit var binding: FragmentRegisterBinding
    /**
     * Chooses where to go after a successful sign-up. The values checked are "cart", "preLanding",
     * "live_video" and the Okendo review label; any other value just finishes the activity.
     */
    private var source = ""
    private var productId = AppConstants.EMPTY_STRING
    /**
     * Read from the "guestcheckout" extra. When true, the name and password fields are hidden, a
     * random password is filled in, the name checks are skipped, and the button shows the proceed
     * text.
     */
    private var guestCheckout = false
    /**
     * Assigned by initRetryAction and handed to the button in setupSubmitButton, so
     * initRetryAction must run first or the lateinit access throws.
     */
    private lateinit var retryAction: () -> Unit
    /**
     * Upper-cased network country ISO from TelephonyManager, compared with each entry of
     * countryCodes to pick a default dial code.
     */
    var countryIso = ""
    /**
     * Shows the button's error state, then after 1000 ms swaps the error icon for a transparent
     * drawable and returns the button to idle. The isAdded check stops requireContext() from
     * throwing if the fragment was detached during the delay.
     */
    private fun beginErrorAnimation() {
        try {
            binding.btnRegister.showError()
            CoroutineScope(Dispatchers.Main).launch {
                delay(1000)
                if (!isAdded) return@launch
                binding.btnRegister.setErrorIcon(
                    ContextCompat.getDrawable(
                        requireContext(),
                        ColorRes.transparent
                    )
                )
                binding.btnRegister.resetToIdle()
            }
        } catch (ex: Exception) {
            MyApplicationKt.reportException(ex, true)
            ex.printStackTrace()
        }
    }

    /**
     * Builds length characters, each drawn from the 62 letters and digits with SecureRandom. For
     * length 10 the result is a 10-character string, and length 0 gives "". readIntentExtras uses
     * it as the hidden guest-checkout password.
     */
    private fun generateRandomString(length: Int): String {
        val characters =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray()
        val sb = StringBuilder()
        val random = SecureRandom()

        for (i in 0 until length) {
            sb.append(characters[random.nextInt(characters.size)])
        }

        return sb.toString()
    }

    /**
     * An unauthorized error triggers a token refresh. On success it runs the whole
     * submitRegistration flow again, including the SDK and platform checks, but not
     * validateInputs. If the refresh fails, a reload dialog is shown whose button finishes the
     * host activity.
     */
    private fun handleError(throwable: Throwable) {
        try {
            if (AppUtils.instance.isUnauthorizedError(throwable)) {
                authViewModel.refreshToken(object : ReloadListener {
                    override fun onRetry() {
                        submitRegistration()
                    }

                    override fun onFailure() {
                        activity?.let { fragmentActivity ->
                            fragmentActivity.runOnUiThread {
                                AppUtils.instance.showMessageDialog(
                                    fragmentActivity, LanguageUtils.fetchTranslation(
                                        CartStrings.reloadAppKey, resources
                                            .getString(StringRes.reload_app_message)
                                    ), LanguageUtils.fetchTranslation(
                                        CartStrings.okButtonKey, resources
                                            .getString(StringRes.ok_button_title)
                                    )
                                ) { this@RegisterFragmentKt.activity?.finish() }
                            }
                        }
                    }
                })
            } else {
                // The view-model error callback is not assumed to be on the main thread, so the
                // animation and toast are posted to the main looper.
                Handler(Looper.getMainLooper()).post {
                    beginErrorAnimation()
                    // This code will be executed on the main thread
                    if (throwable.message.equals("Phone has already been taken", ignoreCase = true)) {
                        ViewUtils.showToast(
                            context, LanguageUtils.fetchTranslation(
                                "register_page_phone_has_already_been_taken_message", resources.getString(
                                    StringRes.phone_has_already_been_taken
                                )
                            )!!
                        )
                    } else {
                        ViewUtils.showToast(context, throwable.message.toString())
                    }
                }
            }
        } catch (ex: Exception) {
            // If building the dialog or toast throws, the original error message is still shown.
            MyApplicationKt.reportException(ex, true)
            ViewUtils.showToast(context, throwable.message)
        }
    }

    /**
     * Runs after a Shopify registration succeeds. It records login state, saves credentials and
     * session data, updates analytics and wishlist, then navigates. The webview address picker
     * route opens and returns early. Every other route plays the success animation, waits 1.5 s,
     * shows a toast and then routes by source.
     */
    private fun handleRegisterSuccess(user: UserSession, password: String) {
        try {
            AppConstants.LOGIN_STATUS = "Success"
            CoroutineScope(Dispatchers.Main).launch {
                // Local data refresh is launched on the main dispatcher and is not awaited; the
                // steps below run straight away.
                RegistrationSync.refreshLocalData(context)
            }
            if (UserSession.getCurrentUser() != null
                && (AppConfig.rewardifyFlagEnabled || AppConfig.flitsEnabled)
            ) {
                // Extra register details are fetched only when a current user exists and either
                // reward integration flag is on.
                registerViewModel.fetchRegisterDetails()
            }
            PrefStore.put("CustomerEmailPrefs", user.email)
            PrefStore.put("CustomerPassword", user.password)
            val dataStore = DataStore.instance
            dataStore.saveValue("USER EMAIL", user.email)
            dataStore.saveValue("USER PASSWORD", password)
            dataStore.saveValue("NICK NAME", binding.etNickName.getText().toString().trim())
            // The stored checkout id and URL are reset to empty strings.
            dataStore.saveValue("CHECKOUT_ID", "")
            dataStore.saveValue("CHECKOUT_URL", "")
            if (AppConfig.isWishlistEnabled) {
                context?.let {
                    AppUtils.instance.sendWishlistRequest(
                        it,
                        user.email, userViewModel
                    )
                }
            }
            if (AppConstants.IS_CLEVERTAP_ENABLED && AppConfig.cleverTapEnabled) {
                CleverTapHelper.instance.setCleverTapUser(context, CleverTapHelper.instance.buildProfile())
            }
            // Session persistence and the user id both read UserSession.getCurrentUser(), which
            // must already be set by the registration call by this point.
            CartActions.saveUserSession(UserSession.getCurrentUser(), getActivity())
            UserIdentity.setUserId(UserSession.getCurrentUser().id)
            context?.let {
                AnalyticsUtils.persistUser(user, it)
            }
            notifyGrowlytics()
            registerViewModel.fetchRegisterStatus()
            // When the picker config is enabled and its HTML is non-empty, the user goes straight
            // to the webview address screen and this activity finishes. The return skips the
            // success animation, the toast and the source-based routing below.
            if (AppConfig.webViewAddressPicker.optBoolean("enabled", false)
                && AppConfig.webViewAddressPickerHtml.isNotEmpty()
            ) {
                val intent = Intent(getActivity(), WebViewAddressActivity::class.java)
                intent.putExtra("source", source)
                startActivity(intent)
                if (getActivity() != null) {
                    getActivity()!!.finish()
                }
                return
            }
            // For "cart" the address screen opens here, but the method keeps going. After the
            // animation, "cart" falls into the else branch, so the register activity then finishes
            // too.
            if (source == "cart") {
                val intent = Intent(getActivity(), NewAddressActivity::class.java)
                intent.putExtra("userDetail", "New User")
                intent.putExtra("guestcheckout", guestCheckout)
                startActivity(intent)
            }
            // The isAdded check after the 1500 ms delay keeps requireContext and requireActivity
            // from throwing if the user left the screen meanwhile.
            CoroutineScope(Dispatchers.Main).launch {
                binding.btnRegister.showSuccess()
                delay(1500)
                if (!isAdded) return@launch
                ViewUtils.showToast(
                    requireContext(), LanguageUtils.fetchTranslation(
                        AuthStrings.registerSuccessKey,
                        resources.getString(StringRes.str_registration_success))
                )
                when (source) {
                    "preLanding" -> {
                        val intent = Intent(requireActivity(), HomeActivity::class.java)
                        AppUtils.instance.overrideSlideInRight(requireActivity())
                        startActivity(intent)
                        requireActivity().finish()
                    }

                    "live_video" -> {
                        val intent =
                            Intent(
                                requireActivity(),
                                BlynkAudienceLiveVideoActivity::class.java
                            )
                        startActivity(intent)
                        requireActivity().finish()
                        // The slide transition is applied after finish here, while the
                        // "preLanding" branch applies it before starting the activity.
                        AppUtils.instance.overrideSlideInRight(requireActivity())
                    }

                    // When source equals the Okendo platform label, the review page for productId
                    // opens. That is empty unless the "productid" extra was passed. The host
                    // context is cast to Activity for this call.
                    ReviewIntegrations.Platform.OKENDO.label -> {
                        ViewUtils.openReviewPage(productId, getContext() as Activity)
                        if (getActivity() != null) {
                            getActivity()!!.finish()
                        }
                    }

                    else -> {
                        if (getActivity() != null) {
                            getActivity()!!.finish()
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            MyApplicationKt.reportException(ex, true)
            ex.printStackTrace()
        }
    }

    /**
     * Builds the "already have an account? log in" line and styles the part after the first
     * question mark. The login word comes from LoginStrings.promptKey when that translation is
     * non-empty; otherwise the AuthStrings login text is used.
     */
    private fun setupLoginPrompt() {
        try {
            val existingAccText = LanguageUtils.fetchTranslation(
                LoginStrings.promptKey, ""
            )!!
            val loginText = if (existingAccText.isEmpty()) LanguageUtils.fetchTranslation(
                AuthStrings.loginKey, resources
                    .getString(StringRes.title_activity_login)
            ) else existingAccText
            val prompt =
                LanguageUtils.fetchTranslation(
                    AuthStrings.promptKey, resources.getString(
                        StringRes.already_account
                    )
                ) + " " +
                        loginText
            val spannableString = SpannableString(prompt)
            val totalLength = prompt.length
            var boldStartIndex = 0
            // The loop stops at the first index that matches where any of the three marks first
            // appears: ASCII, Arabic or full-width. For "Have an account? Log in" the mark is at
            // index 15, so styling starts at 16. With no mark, boldStartIndex stays 0 and the
            // whole text is styled.
            for (i in 0 until totalLength) {
                if (prompt.indexOf("?", 0, false) == i ||
                    prompt.indexOf("؟", 0, false) == i ||
                    prompt.indexOf("？", 0, false) == i
                ) {
                    boldStartIndex = i + 1 // Highlight the text after the question mark
                    break // Once you've found the start, exit the loop
                }
            }
            // Color.parseColor throws on a malformed hex string; the catch below then leaves
            // tvLogin with its layout text.
            val defaultColor = Color.parseColor(AppConstants.ACCENT_COLOR)
            val registerColor =
                if (AppConstants.LOGIN_ATTRIBUTED_TEXT_COLOR.isNotEmpty()) Color.parseColor(
                    AppConstants
                        .LOGIN_ATTRIBUTED_TEXT_COLOR
                ) else defaultColor

            // Makes the login part 1.1 times larger and colors it with the attributed color, or
            // with the accent color when the attributed one is empty.
            spannableString.setSpan(
                RelativeSizeSpan(1.1f), boldStartIndex, totalLength, 0
            )
            spannableString.setSpan(
                ForegroundColorSpan(registerColor), boldStartIndex, totalLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.tvLogin.text = spannableString
        } catch (ex: Exception) {
            MyApplicationKt.reportException(ex, true)
            ex.printStackTrace()
        }
    }

    /**
     * Runs after readIntentExtras in setupViews, so the button text set here replaces the text set
     * there. Guest checkout gets the proceed text. Otherwise the register-button translation is
     * used, or the register title when that translation is empty.
     */
    private fun setupSubmitButton() {
        try {
            binding.btnRegister.setRobinLoadingButtonClick(retryAction)

            val buttonText = LanguageUtils.fetchTranslation(
                AuthStrings.registerButtonKey,
                ""
            )!!
            val formattedButtonText =
                if (guestCheckout) LanguageUtils.fetchTranslation(
                    AuthStrings.proceedKey, resources
                        .getString(StringRes.proceed_text)
                ) else if (buttonText.isEmpty()) LanguageUtils.fetchTranslation(
                    AuthStrings.titleKey,
                    resources.getString(StringRes.title_activity_register)
                ) else buttonText

            // The two chains are the same except for the text color: a custom hex when
            // PRIMARY_BUTTON_TEXT_COLOR is set, otherwise the white color resource.
            if (AppConstants.PRIMARY_BUTTON_TEXT_COLOR.isNotEmpty()) {
                binding.btnRegister
                    .setAnimationDuration(800)
                    .setSuccessIcon(
                        AppCompatResources.getDrawable(
                            requireContext(),
                            DrawableRes.ic_done
                        )
                    )!!
                    .setErrorIcon(
                        AppCompatResources
                            .getDrawable(
                                requireContext(), DrawableRes
                                    .ic_close
                            )
                    )
                    .setButtonText(formattedButtonText)
                    .setProgressColor(Color.WHITE)
                    .setTextColorHex(AppConstants.PRIMARY_BUTTON_TEXT_COLOR)
            } else {
                binding.btnRegister
                    .setAnimationDuration(800)
                    .setSuccessIcon(
                        AppCompatResources.getDrawable(
                            requireContext(),
                            DrawableRes.ic_done
                        )
                    )!!
                    .setErrorIcon(
                        AppCompatResources
                            .getDrawable(
                                requireContext(), DrawableRes
                                    .ic_close
                            )
                    )
                    .setButtonText(formattedButtonText)
                    .setProgressColor(Color.WHITE)
                    .setTextColorRes(ColorRes.white)
            }
        } catch (ex: Exception) {
            MyApplicationKt.reportException(ex, true)
            ex.printStackTrace()
        }
    }

    /**
     * Applies the accent color and translated hints to every input. Hint colors are set twice:
     * accent first, then replaced by PRIMARY_BUTTON_TEXT_COLOR when that is non-empty.
     */
    private fun setupFieldStyles() {
        try {
            binding.tilFirstName.boxStrokeColor = Color.parseColor(AppConstants.ACCENT_COLOR)
            binding.tilLastName.boxStrokeColor = Color.parseColor(AppConstants.ACCENT_COLOR)
            binding.tilEmail.boxStrokeColor = Color.parseColor(AppConstants.ACCENT_COLOR)
            binding.tilPassword.boxStrokeColor = Color.parseColor(AppConstants.ACCENT_COLOR)

            binding.tilFirstName.hint = LanguageUtils.fetchTranslation(
                CartStrings.firstNameHintKey, resources
                    .getString(StringRes.firstname_hint)
            )
            binding.tilLastName.hint =
                LanguageUtils.fetchTranslation(
                    CartStrings.lastNameHintKey, resources
                        .getString(StringRes.lastname_hint)
                )
            binding.tilEmail.hint = LanguageUtils.fetchTranslation(
                CartStrings.emailHintKey, resources
                    .getString(StringRes.email_hint)
            )
            binding.tilPassword.hint = LanguageUtils.fetchTranslation(
                CartStrings.passwordHintKey, resources
                    .getString(StringRes.password_hint)
            )
            binding.tiLNickNameRegister.hint = LanguageUtils.fetchTranslation(
                AccountStrings.nickNameHintKey, resources
                    .getString(StringRes.register_page_hint_nick_name)
            )

            val accentColorList =
                ColorStateList.valueOf(Color.parseColor(AppConstants.ACCENT_COLOR))
            binding.tilFirstName.setHintTextColor(accentColorList)
            binding.tilLastName.setHintTextColor(accentColorList)
            binding.tilEmail.setHintTextColor(accentColorList)
            binding.tilPassword.setHintTextColor(accentColorList)
            binding.tiLNickNameRegister.setHintTextColor(accentColorList)

            if (AppConstants.PRIMARY_BUTTON_TEXT_COLOR.isNotEmpty()) {
                binding.tilFirstName.setHintTextColor(
                    ColorStateList.valueOf(
                        Color.parseColor(
                            AppConstants
                                .PRIMARY_BUTTON_TEXT_COLOR
                        )
                    )
                )
                binding.tilLastName.setHintTextColor(
                    ColorStateList.valueOf(
                        Color.parseColor(
                            AppConstants
                                .PRIMARY_BUTTON_TEXT_COLOR
                        )
                    )
                )
                binding.tilEmail.setHintTextColor(
                    ColorStateList.valueOf(
                        Color.parseColor(
                            AppConstants
                                .PRIMARY_BUTTON_TEXT_COLOR
                        )
                    )
                )
                binding.tilPassword.setHintTextColor(
                    ColorStateList.valueOf
                        (Color.parseColor(AppConstants.PRIMARY_BUTTON_TEXT_COLOR))
                )
                binding.tiLNickNameRegister.setHintTextColor(
                    ColorStateList.valueOf(
                        Color.parseColor(
                            AppConstants
                                .PRIMARY_BUTTON_TEXT_COLOR
                        )
                    )
                )
            }

            // The phone row is used when phone sign-up or OTP login is enabled. A spinner shows
            // while country codes load, and the row itself becomes visible in the loadCountryCodes
            // callbacks. Otherwise the row is removed, and completePhone in submitRegistration
            // stays empty.
            if (AppConfig.needPhoneNumberForRegistration || AppConfig.otpLoginEnabled) {
                binding.pbCountryCode.visibility = View.VISIBLE
                binding.tilPhoneNumber.boxStrokeColor = Color.parseColor(AppConstants.ACCENT_COLOR)
                binding.tilCountryCode.boxStrokeColor = Color.parseColor(AppConstants.ACCENT_COLOR)
                binding.tilPhoneNumber.hint = LanguageUtils.fetchTranslation(
                    PhoneStrings.phoneNumberKey, resources
                        .getString(StringRes.phonenumber_hint)
                )
                binding.tilPhoneNumber
                    .setHintTextColor(ColorStateList.valueOf(Color.parseColor(AppConstants.ACCENT_COLOR)))
                binding
                    .tilCountryCode
                    .setHintTextColor(ColorStateList.valueOf(Color.parseColor(AppConstants.ACCENT_COLOR)))
                if (AppConstants.PRIMARY_BUTTON_TEXT_COLOR.isNotEmpty()) {
                    binding.tilPhoneNumber.setHintTextColor(
                        ColorStateList.valueOf(
                            Color.parseColor(
                                AppConstants
                                    .PRIMARY_BUTTON_TEXT_COLOR
                            )
                        )
                    )
                    binding.tilCountryCode.setHintTextColor(
                        ColorStateList.valueOf(
                            Color.parseColor(
                                AppConstants
                                    .PRIMARY_BUTTON_TEXT_COLOR
                            )
                        )
                    )
                }
                binding
                    .pbCountryCode
                    .setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(AppConstants.PRIMARY_COLOR)))
                loadCountryCodes()
            } else {
                binding.llPhoneNumber.visibility = View.GONE
            }
        } catch (ex: Exception) {
            MyApplicationKt.reportException(ex, true)
            ex.printStackTrace()
        }
    }

    /**
     * Asks the view model for country codes with two callbacks. The success callback fills the
     * parallel lists, presets a dial code from the SIM network country, and wires the picker. The
     * error callback falls back to a phone field with no code choice.
     */
    private fun loadCountryCodes() {
        try {
            registerViewModel.fetchCountryCodes({countryData: CountryCodeResponse ->
                try {
                    // Any status other than "success" leaves the lists as they were, which is null
                    // on a first load. That leads into showPhoneWithoutCountryCode below.
                    if (countryData.status == "success") {
                        binding.pbCountryCode.visibility = View.GONE
                        binding.llPhoneNumber.visibility = View.VISIBLE
                        countryDialCodes = ArrayList(countryData.data!!.size)
                        countryCodes = ArrayList(countryData.data!!.size)

                        // The network country ISO can be empty, for example with no cellular
                        // network. It then matches no code, and no dial code is preset.
                        val tm = requireActivity().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        countryIso = tm.networkCountryIso.uppercase(Locale.ROOT)

                        for (i in countryData.data!!.indices) {
                            countryDialCodes!!.add(countryData.data!![i].dialCode!!)
                            countryCodes!!.add(countryData.data!![i].code!!)
                        }
                    }

                    if (countryCodes == null || countryCodes!!.isEmpty()) {
                        showPhoneWithoutCountryCode()
                    } else {
                        for (i in countryCodes!!.indices) {
                            if (countryIso == countryCodes!![i]) {
                                countryPrefixCode = countryDialCodes!![i]
                                // The matching dial code is written into etCountryCode.
                                // submitRegistration falls back to this text when
                                // countryPrefixCode is empty.
                                binding.etCountryCode.text = countryDialCodes!![i]
                            } else {
                                countryPrefixCode = ""
                            }
                        }
                        binding.llCountryCode.isEnabled = true
                    }

                    // Each tap opens the picker with the full response. In the no-codes case
                    // llCountryCode is disabled, so taps are not delivered.
                    binding.llCountryCode.setOnClickListener {
                        showCountryPicker(countryData)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, { error: Throwable? ->
                try {
                    showPhoneWithoutCountryCode()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    /** The phone field with no country code to choose: no codes came, or their request failed. */
    private fun showPhoneWithoutCountryCode() {
        // Sets countryPrefixCode to an empty string so submitRegistration builds the phone from
        // etCountryCode text plus the number. validateInputs still requires that dial-code text to
        // be non-empty.
        binding.pbCountryCode.visibility = View.GONE
        binding.llPhoneNumber.visibility = View.VISIBLE
        binding.llCountryCode.isEnabled = false
        countryPrefixCode = ""
    }

    /**
     * A new bottom sheet is created on each call. The selection callback gets a dial code and a
     * success flag; only a success updates countryPrefixCode and the visible code, and the sheet
     * is dismissed either way.
     */
    private fun showCountryPicker(response: CountryCodeResponse) {
        try {

            val bottomSheet = RegisterCountryCodePickerFragment(response)
            bottomSheet.show(requireActivity().supportFragmentManager, bottomSheet.tag)

            bottomSheet.setOnCountrySelected { dialCode: String, success: Boolean ->
                if (success) {
                    countryPrefixCode = dialCode
                    binding.etCountryCode.text = dialCode
                    bottomSheet.dismiss()
                } else {
                    bottomSheet.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the launch extras that control routing and guest mode, then shows or hides the form
     * fields to match.
     */
    private fun readIntentExtras() {
        try {
            val intent = requireActivity().getIntent()
            if (intent.hasExtra("source")) {
                source = intent.getStringExtra("source")!!
            }
            if (intent.hasExtra("productid")) {
                // A missing or null "productid" value leaves productId as
                // AppConstants.EMPTY_STRING.
                productId = intent.getStringExtra("productid")?: AppConstants.EMPTY_STRING
            }
            if (intent.hasExtra("guestcheckout")) {
                guestCheckout = intent.getBooleanExtra("guestcheckout", false)
            }
            if (guestCheckout) {
                binding.llRegisterFields.setVisibility(View.GONE)
                binding.tilPassword.setVisibility(View.GONE)
                binding.tilFirstName.setVisibility(View.GONE)
                binding.tilLastName.setVisibility(View.GONE)
                // The hidden password is 10 random characters, so the empty and 6-character
                // password checks in validateInputs pass for guests.
                binding.etPassword.setText(generateRandomString(10))
                binding.btnRegister.setButtonText(
                    LanguageUtils.fetchTranslation(
                        AuthStrings.proceedKey, resources
                            .getString(StringRes.proceed_text)
                    )
                )
            } else {
                binding.llRegisterFields.setVisibility(View.VISIBLE)
                binding.tilPassword.setVisibility(View.VISIBLE)
                binding.tilFirstName.setVisibility(View.VISIBLE)
                binding.tilLastName.setVisibility(View.VISIBLE)
                binding.btnRegister.setButtonText(
                    LanguageUtils.fetchTranslation(
                        AuthStrings.titleKey, resources
                            .getString(StringRes.title_activity_register)
                    )
                )
            }
        } catch (ex: Exception) {
            MyApplicationKt.reportException(ex, true)
            ex.printStackTrace()
        }
    }

    /**
     * The logo loads only when APP_LOGO_URL is non-empty; otherwise the layout's image stays.
     */
    private fun loadAppLogo() {
        try {
            val logoUrl = AppConstants.APP_LOGO_URL
            if (logoUrl.isNotEmpty()) {
                AppUtils
                    .instance
                    .loadCircleImage(binding.imgStoreLogo, AppConstants.APP_LOGO_URL, requireContext())
            }
        } catch (ex: Exception) {
            MyApplicationKt.reportException(ex, true)
            ex.printStackTrace()
        }
    }

    /**
     * The button runs this on click. Failed validation calls cancelLoading so the button leaves
     * its loading state; otherwise the registration starts.
     */
    private fun initRetryAction() {
        try {
            retryAction = {
                if (validateInputs()) {
                    submitRegistration()
                } else {
                    binding.btnRegister.cancelLoading()
                }
            }
        } catch (ex: Exception) {
            MyApplicationKt.reportException(ex, true)
            ex.printStackTrace()
        }
    }

    /**
     * Order matters here. setupFieldStyles starts the country-code request. readIntentExtras sets
     * guestCheckout before setupSubmitButton reads it. initRetryAction assigns retryAction before
     * setupSubmitButton passes it to the button.
     */
    private fun setupViews() {
        try {
            loadAppLogo()
            setupFieldStyles()
            setupLoginPrompt()
            readIntentExtras()
            setupLoginLink()
            initRetryAction()
            setupSubmitButton()
            setupLegalWebViews()
            setupNickNameVisibility()
        } catch (ex: Exception) {
            MyApplicationKt.reportException(ex, true)
            ex.printStackTrace()
        }
    }



    /**
     * Opens the login screen with an empty source and finishes this activity, so back does not
     * return to registration.
     */
    private fun setupLoginLink() {
        try {
            binding.tvLogin.setOnClickListener {
                val intent = Intent(getActivity(), LoginActivityKt::class.java)
                intent.putExtra("source", "")
                startActivity(intent)
                requireActivity().finish()
            }
        } catch (ex: Exception) {
            MyApplicationKt.reportException(ex, true)
            ex.printStackTrace()
        }
    }

    /**
     * When checkboxes are off, both legal rows are removed and the method returns. validateInputs
     * only checks a box when its row is visible, so nothing blocks registration then. Each row is
     * shown only when its translated HTML is non-empty.
     */
    private fun setupLegalWebViews() {
        if (!AppConfig.showCheckboxInRegisterPage) {
            binding.llPrivacy.visibility = View.GONE
            binding.llTerms.visibility = View.GONE
            return
        }

        val privacyData = LanguageUtils.fetchTranslation(
            "register_page_privacy_policy_content", AppConstants.EMPTY_STRING
        )
        val termsData = LanguageUtils.fetchTranslation(
            "register_page_terms_and_conditions_content", AppConstants.EMPTY_STRING
        )

        if (privacyData!!.isNotEmpty()) {
            binding.llPrivacy.visibility = View.VISIBLE
            HtmlLoader.loadHtml(binding.wvPrivacy, privacyData)
            // Both override variants hand the link to EventTracker.openUri and return true, so the
            // WebView never loads the page itself. The String variant is deprecated on API 24 and
            // later, where the WebResourceRequest variant is called. A link that is not a valid
            // URI throws in URI(), which is logged and dropped.
            binding.wvPrivacy.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    try {
                        EventTracker.openUri(
                            URI(url),
                            activity,
                            activity,
                            "Register Fragment",
                            AppConstants.EMPTY_STRING
                        )
                    } catch (ex: Exception) {
                        MyApplicationKt.logException(ex, true)
                        ex.printStackTrace()
                    }
                    return true
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView, request: WebResourceRequest?
                ): Boolean {
                    try {
                        if (request != null) {
                            EventTracker.openUri(
                                URI(request.url.toString()),
                                activity,
                                activity,
                                "Register Fragment",
                                AppConstants.EMPTY_STRING
                            )
                        }
                    } catch (ex: Exception) {
                        MyApplicationKt.logException(ex, true)
                        ex.printStackTrace()
                    }
                    return true
                }
            }
        }

        if (termsData!!.isNotEmpty()) {
            binding.llTerms.visibility = View.VISIBLE
            HtmlLoader.loadHtml(binding.wvTerms, termsData)
            // Same link handling as the privacy view: links go to EventTracker.openUri and the
            // WebView does not load them itself.
            binding.wvTerms.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    try {
                        EventTracker.openUri(
                            URI(url),
                            activity,
                            activity,
                            "Register Fragment",
                            AppConstants.EMPTY_STRING
                        )
                    } catch (ex: Exception) {
                        MyApplicationKt.logException(ex, true)
                        ex.printStackTrace()
                    }
                    return true
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView, request: WebResourceRequest?
                ): Boolean {
                    try {
                        if (request != null) {
                            EventTracker.openUri(
                                URI(request.url.toString()),
                                activity,
                                activity,
                                "Register Fragment",
                                AppConstants.EMPTY_STRING
                            )
                        }
                    } catch (ex: Exception) {
                        MyApplicationKt.logException(ex, true)
                        ex.printStackTrace()
                    }
                    return true
                }
            }
        }
    }

    /**
     * Runs after validation and again from the token-refresh and no-internet retries. When the
     * add-on config soft-restricts SDK calls, it shows the update dialog and error animation and
     * returns; that return is non-local because let is inline. A null context skips the check.
     * Platforms other than "Shopify" and "StoreHippo" do nothing.
     */
    private fun submitRegistration() {
        try {
            // Soft-block SDK calls if restricted in the add-on config
            context?.let { ctx ->
                val addons = AppConfig.newAddonObject
                if (addons.restrictShopifySdkCall.android.softRestriction) {
                    AppUtils.instance.showAppUpdateDialog(ctx)
                    beginErrorAnimation()
                    return
                }
            }
            if (MyApplicationKt.isSdkReady()) {
                if (AppConstants.STORE_PLATFORM == "Shopify") {
                    // Builds the phone as prefix plus digits. For example, prefix "+44" and number
                    // "7700900123" give "+447700900123". With an empty prefix the etCountryCode
                    // text is used instead. The phone is "" when it is not required.
                    val completePhone = if (AppConfig.needPhoneNumberForRegistration || AppConfig.otpLoginEnabled) {
                        if (countryPrefixCode!!.isEmpty()) {
                            "" + binding.etCountryCode.getText() + binding.etPhoneNumber.getText()
                        } else {
                            countryPrefixCode + binding.etPhoneNumber.getText()
                        }
                    } else {
                        ""
                    }

                    registerUser(
                        binding.etFirstName.text.toString(),
                        binding.etLastName.text.toString(),
                        binding.etEmail.text.toString(),
                        binding.etPassword.text.toString(), completePhone
                    )
                } else if (AppConstants.STORE_PLATFORM == "StoreHippo") {
                    registerStoreHippoUser()
                }
            } else {
                // When the SDK is not ready, the no-internet dialog offers a retry that runs this
                // method again from the top.
                AppUtils.instance.showNoInternetDialog(requireActivity()) { this.submitRegistration() }
            }
        } catch (ex: Exception) {
            MyApplicationKt.reportException(ex, true)
            ex.printStackTrace()
        }
    }

    /**
     * Passes the password to handleRegisterSuccess as well, so the typed value is what gets stored
     * under "USER PASSWORD".
     */
    private fun registerUser(
        fName: String,
        lName: String,
        email: String,
        password: String,
        phone: String
    ) {
        try {
            registerViewModel.registerShopifyUser(
                fName, lName, email, password, phone,
                { user -> handleRegisterSuccess(user, password) },
                { error -> handleError(error) }
            )
        } catch (ex: Exception) {
            MyApplicationKt.reportException(ex, true)
            ex.printStackTrace()
        }
    }

    /**
     * The StoreHippo path turns on the loading state itself. Its success callback builds the
     * session from the form fields and the JSON response, saves credentials, and routes: "cart"
     * opens the address screen, anything else finishes the activity. It does not go through
     * handleRegisterSuccess, so that path's analytics, wishlist and success animation do not run.
     * The phone here is the raw number with no country prefix.
     */
    private fun registerStoreHippoUser() {
        try {
            binding.btnRegister.showLoading()

            registerViewModel.registerQualaroUser(
                RegisterRequest(
                    binding.etEmail.getText().toString(),
                    binding.etPassword.getText().toString(),
                    AppConstants.APP_ID,
                    binding.etFirstName.getText().toString(),
                    binding.etLastName.getText().toString(),
                    binding.etPhoneNumber.getText().toString()
                ),
                {response ->
                    val jsonObject = JSONObject(response.string())
                    val user = UserSession()
                    user.email = binding.etEmail.getText().toString()
                    user.firstName = binding.etFirstName.getText().toString()
                    user.lastName = binding.etLastName.getText().toString()
                    user.password = binding.etPassword.getText().toString()
                    UserSession.initCurrentUserForRegister(jsonObject, user)
                    PrefStore.put("CustomerEmailPrefs", user.email)
                    PrefStore.put("CustomerPassword", binding.etPassword.getText().toString())

                    DataStore.instance.saveValue("USER EMAIL", user.email)
                    DataStore.instance.saveValue(
                        "USER PASSWORD", binding.etPassword.getText().toString()
                    )

                    if (source == "cart") {
                        val intent = Intent(getContext(), NewAddressActivity::class.java)
                        intent.putExtra("source", source)
                        startActivity(intent)
                    } else {
                        requireActivity().finish()
                    }
                    CartActions.saveUserSession(UserSession.getCurrentUser(), getActivity())
                    UserIdentity.setUserId(UserSession.getCurrentUser().id)
                },{ error -> handleError(error) }
            )
        } catch (e: Exception) {
            // An exception while building or sending the request shows a generic registration
            // error; errors reported by the request itself go to handleError.
            MyApplicationKt.reportException(e, true)
            ViewUtils.showToast(
                getContext(), resources
                    .getString(StringRes.reg_error_message)
            )
        }
    }

    /**
     * Sends the current user to Growlytics only when that integration is enabled.
     */
    private fun notifyGrowlytics() {
        if (AppConfig.GrowlyticsEnabled) {
            GrowlyticsTracker().sendUserData(UserSession.getCurrentUser())
        }
    }

    /**
     * Checks the fields in a fixed order and returns false at the first failure, after one toast.
     * If all five text fields are empty, one "enter all fields" toast is shown instead of the
     * first-name message.
     */
    private fun validateInputs(): Boolean {
        val fName = binding.etFirstName.getText().toString().trim()
        val lName = binding.etLastName.getText().toString().trim()
        val email = binding.etEmail.getText().toString().trim()
        val pass = binding.etPassword.getText().toString().trim()
        val phone = binding.etPhoneNumber.text.toString().trim()
        val dialCode = binding.etCountryCode.text.toString().trim()
        if (fName.isEmpty() && lName.isEmpty() && email.isEmpty() &&
            phone.isEmpty() && pass.isEmpty()
        ) {
            ViewUtils.showToast(
                context, LanguageUtils.fetchTranslation(
                    AuthStrings.enterAllKey, resources
                        .getString(StringRes.enter_all_fields_text)
                )
            )
            return false
        }
        // A guest checkout hides the name fields, so it goes on without names.
        if (fName.isEmpty() && !guestCheckout) {
            ViewUtils.showToast(
                context, LanguageUtils.fetchTranslation(
                    CartStrings.firstNameKey, resources
                        .getString(StringRes.enter_your_first_name_message)
                )
            )
            return false
        }
        if (lName.isEmpty() && !guestCheckout) {
            ViewUtils.showToast(
                context, LanguageUtils.fetchTranslation(
                    CartStrings.lastNameKey, resources
                        .getString(StringRes.enter_your_last_name_message)
                )
            )
            return false
        }
        if (email.isEmpty()) {
            ViewUtils.showToast(
                context, LanguageUtils.fetchTranslation(
                    CartStrings.emailKey, resources
                        .getString(StringRes.enter_your_email_message)
                )
            )
            return false
        }
        if (pass.isEmpty()) {
            ViewUtils.showToast(
                context, LanguageUtils.fetchTranslation(
                    CartStrings.passwordKey, resources
                        .getString(StringRes.enter_your_password_message)
                )
            )
            return false
        }
        // Length is measured after trimming: "abc12" (5 characters) fails, and "abc123" (6
        // characters) passes.
        if (pass.length < 6) {
            ViewUtils.showToast(
                context, LanguageUtils.fetchTranslation(
                    AuthStrings.shortPasswordKey, resources
                        .getString(StringRes.register_page_alert_msg_invalid_password)
                )
            )
            return false
        }
        if (!ViewUtils.isValidEmail(email)) {
            ViewUtils.showToast(
                context, LanguageUtils.fetchTranslation
                    (
                    AuthStrings.invalidEmailKey, resources
                        .getString(StringRes.invalid_email_message)
                )
            )
            return false
        }

        // A checkbox is required only when its row is visible, which depends on
        // setupLegalWebViews.
        if ((binding.llPrivacy.visibility
                    == View.VISIBLE) && !binding.cbPrivacy.isChecked()
        ) {
            ViewUtils
                .showToast(
                    context,
                    LanguageUtils.fetchTranslation(
                        "register_page_privacy_policy_error_message",
                        getString(StringRes.please_check_the_privacy_policy)
                    )
                )
            return false
        }
        if ((binding.llTerms.visibility
                    == View.VISIBLE) && !binding.cbTerms.isChecked()
        ) {
            ViewUtils
                .showToast(
                    context,
                    LanguageUtils.fetchTranslation(
                        "register_page_terms_and_conditions_error_message",
                        getString(StringRes.please_check_the_terms_and_conditions)
                    )
                )
            return false
        }

        // Phone and dial-code text are required under the same flags that show the phone row. The
        // dial-code check reads the visible field, not countryPrefixCode.
        if (AppConfig.needPhoneNumberForRegistration || AppConfig.otpLoginEnabled) {
            if (phone.isEmpty()) {
                ViewUtils.showToast(
                    context, LanguageUtils.fetchTranslation(
                        CartStrings.phoneKey, resources
                            .getString(StringRes.enter_phone_message)
                    )
                )
                return false
            }
            if (dialCode.isEmpty()) {
                ViewUtils.showToast(
                    context, LanguageUtils.fetchTranslation(
                        CartStrings.countryKey, resources
                            .getString(StringRes.enter_country_message)
                    )
                )
                return false
            }
        }
        return true
    }

    /**
     * Shows the nickname field only when live-selling nicknames are enabled; handleRegisterSuccess
     * saves its trimmed text either way.
     */
    fun setupNickNameVisibility() {
        binding.tiLNickNameRegister.visibility =
            if (AppConfig.nickNamesInLiveSellingEnabled)
                View.VISIBLE
            else
                View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<Fragment>.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with the fragment's own layoutInflater and without attaching to the container;
        // this is the one place binding is assigned.
        binding = FragmentRegisterBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDestroy() {
        super<Fragment>.onDestroy()
    }

    override fun onResume() {
        super<Fragment>.onResume()
        // The "register" screen is tracked on every resume, not only the first one.
        AnalyticsUtils.trackScreen("register", getActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super<Fragment>.onViewCreated(view, savedInstanceState)
        try {
            // setupViews runs here because every step it calls needs the inflated binding.
            setupViews()

        } catch (ex: Exception) {
            MyApplicationKt.reportException(ex, true)
            ex.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "RegisterFragmentKt"
    }
}
