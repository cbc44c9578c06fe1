/*
 * Builds the customer account screen: the profile, the default address, the latest order, a
 * membership badge, rewards and holiday sections, an optional QR code, optional HTML company
 * details, and the logout and delete-account actions. onViewCreated creates the AccountViewModel
 * and then setupViews runs a fixed series of loaders, each of which reads AppConfig flags and
 * UserSession and fills views through the shared binding. onResume reloads the order and profile
 * data while the fragment is visible. Logout runs from the toolbar menu through confirmLogout, and
 * account deletion runs through confirmDeleteAccount; both end in performLogout, which clears
 * stored credentials and caches. performLogout then uses currentSource to choose between reopening
 * login in MainFragment and finishing the host activity.
 */
package com.qualaro.robin.kotlin.ui.myaccount.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider

import storage.CartDbHelper
import storage.CartRepository
import storage.PrefStore

import factory.AccountViewModelFactory
import factory.CustomerAccountViewModelFactory
import factory.LeafletViewModelFactory
import factory.OrderViewModel2Factory

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.Order
import com.qualaro.model.UserSession
import com.qualaro.robin.activity.NewAddressActivity
import com.qualaro.robin.activity.RewardsActivity
import com.qualaro.robin.fragment.MainFragment
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.customWidget.QRDialogFragment
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.integration.sendlogsbottomsheet.SendLogsBottomSheet
import com.qualaro.robin.kotlin.lowCode.LowCodeStyler
import com.qualaro.robin.kotlin.ui.consent.ConsentHelper
import com.qualaro.robin.kotlin.ui.myaddress.activity.MyAddressActivityKt
import com.qualaro.robin.kotlin.ui.myaddress.activity.WebViewAddressActivity
import com.qualaro.robin.kotlin.ui.myorders.activity.MyOrdersActivityKt
import com.qualaro.robin.kotlin.ui.prelandingpage.activity.PreLandingActivity
import com.qualaro.utils.AppUtils
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.EventTracker
import com.qualaro.utils.LanguageUtils
import com.qualaro.utils.ViewUtils

import request.AppConstants as EcAppConstants
import request.Translations

import app.helpers.AppUtils as AppHelper
import helpers.ColorValidator

import app.viewmodel.AccountViewModel
import app.viewmodel.CustomerAccountViewModel
import app.viewmodel.LeafletViewModel
import app.viewmodel.OrderViewModel2

import java.net.URI
import java.util.Date
import java.util.Locale

import tracking.EventParams
import analytics.EventCategory

import org.json.JSONObject

import res.AppDrawableIds
import res.ColorRes
import res.IdRes
import res.MenuRes
import res.StringRes

import dialogs.AlertDialogHelper

import databinding.MyAccountBinding

import leaflet.LeafletPrefs
import web.WebViewHelper
import auth.AuthSdkHolder
import clevertap.CleverTapHelper
import cache.SdkCache
import translations.AccountTranslationKeys
import translations.SandboxTranslationKeys

/**
 * Can be hosted by MainFragment (created through newInstance) or by an activity. mainFragment is
 * used only to open the login page, from onResume when there is no user and from performLogout
 * when the source is the bottom bar.
 */
class MyAccountFragmentKt : Fragment(), LifecycleObserver {

    // ─── Properties ──────────────────────────────────────────────────────────

    lateinit var binding: MyAccountBinding
    /**
     * Assigned only in onViewCreated, and only when a context exists. loadMembershipInfo reads it
     * first thing, so setupViews must not run before that assignment.
     */
    private lateinit var loginViewModel: AccountViewModel
    /**
     * Needed only for openLoginPage. performLogout dereferences it with !! on the bottom-bar path,
     * so newInstance must supply it there.
     */
    var mainFragment: MainFragment? = null
    /**
     * Captured in onCreateOptionsMenu so that onHiddenChanged can show or hide the logout item
     * later.
     */
    private var optionsMenu: Menu? = null
    /**
     * Mirrors the last onHiddenChanged value. While it is true, onResume skips reloading the
     * account data.
     */
    private var hidden = false
    /**
     * Counts avatar taps toward the sandbox toggle. toggleSandboxMode resets it to 0, and so does
     * a gap of 5000 ms or more since lastTapTime.
     */
    private var tapCount = 0
    /**
     * Epoch milliseconds of the previous avatar tap. It is 0 at first, so the first tap always
     * restarts the count.
     */
    private var lastTapTime = 0L
    /**
     * Starts from newInstance and is overwritten by the host activity's "source" extra in
     * setupClickListeners. performLogout compares it with BOTTOM_BAR_MY_ACCOUNT to decide where to
     * navigate.
     */
    private var currentSource = ""

    // ─── ViewModels (lazy) ───────────────────────────────────────────────────

    private val qrCodeViewModel: OrderViewModel2 by lazy {
        // Used both for the legacy order list and for the email QR code image.
        ViewModelProvider(this, OrderViewModel2Factory(requireContext()))
            .get(OrderViewModel2::class.java)
    }
    private val priceTestViewModel: LeafletViewModel by lazy {
        // Handles price-testing registration and the session refresh.
        ViewModelProvider(this, LeafletViewModelFactory(requireContext()))
            .get(LeafletViewModel::class.java)
    }
    private val customerViewModel: CustomerAccountViewModel by lazy {
        // Used only when newCustomerAccountEnabled is true, for orders, access-token refresh and
        // logout.
        ViewModelProvider(this, CustomerAccountViewModelFactory(requireContext()))
            .get(CustomerAccountViewModel::class.java)
    }

    // ─── Constants ───────────────────────────────────────────────────────────

    private val sourceExtraKey = "source"
    private val myAccountSource = "myaccount"
    private val notificationSource = "Notification"
    private val cornerRadius = 10f
    private val latestOrderLabel = "Latest order : "

    companion object {
        /**
         * A null source leaves currentSource at its empty default. The fragment is returned with
         * both fields set before any lifecycle callback runs.
         */
        fun newInstance(source: String?, fragment: MainFragment?): MyAccountFragmentKt {
            return MyAccountFragmentKt().also {
                source?.let { s -> it.currentSource = s }
                it.mainFragment = fragment
            }
        }
    }

    // ─── Lifecycle ───────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Without this, onCreateOptionsMenu is never called, optionsMenu stays null and the logout
        // item never appears.
        setHasOptionsMenu(true)
        binding = MyAccountBinding.inflate(inflater, container, false)
        return binding.root
    }

    // ─── onViewCreated ───────────────────────────────────────────────────────

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // If context is null, loginViewModel stays unset. setupViews then throws at
            // loadMembershipInfo, reports the error in its own catch, and skips every later
            // loader.
            context?.let { ctx ->
                loginViewModel = ViewModelProvider(
                    this,
                    AccountViewModelFactory(ctx),
                ).get(AccountViewModel::class.java)
            }
            setupViews()
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
        }
    }

    // ─── setupViews ──────────────────────────────────────────────────────────

    private fun setupViews() {
        try {
            // The privacy block is shown only when AppConfig.firebasePrivacyConsentView is true.
            binding.cbPrivacyText.text = ViewUtils.getPrivacyText(false)
            binding.clPrivacySettings.visibility =
                if (!AppConfig.firebasePrivacyConsentView) View.GONE else View.VISIBLE

            // loadMembershipInfo, loadQrCodeForEmail and requestPriceTestingSession have no try of
            // their own. An exception in one of them aborts every step after it in this list,
            // whereas the other loaders catch and report their own failures.
            loadMembershipInfo()
            applyThemeAndLabels()
            setupClickListeners()
            loadRewardsEntry()
            applyHolidaySection()
            loadAccountData()
            loadQrCodeForEmail()
            loadCompanyInfoWebView()

            // An empty stored leaflet device id means registration has not completed yet.
            // Registration saves that id, so later launches take the loadPriceTestingInfo branch
            // and refresh the session token instead.
            if (AppConfig.isPriceTestingEnabled) {
                val token = LeafletPrefs.getLeafletDeviceId(context)
                if (token.isEmpty()) requestPriceTestingSession()
                else loadPriceTestingInfo()
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
        }
    }

    private fun applyThemeAndLabels() {
        try {
            // The background is applied only when the validator accepts the value, because
            // Color.parseColor throws IllegalArgumentException on malformed input. The same colour
            // is set on the root and on five cards.
            if (ColorValidator.isValidColor(AppConstants.MY_ACCOUNT_BG_COLOR)) {
                binding.clRoot.setBackgroundColor(Color.parseColor(AppConstants.MY_ACCOUNT_BG_COLOR))
                binding.cvUserInfo.setBackgroundColor(Color.parseColor(AppConstants.MY_ACCOUNT_BG_COLOR))
                binding.cvAddressSection.setBackgroundColor(Color.parseColor(AppConstants.MY_ACCOUNT_BG_COLOR))
                binding.cvQrCode.setBackgroundColor(Color.parseColor(AppConstants.MY_ACCOUNT_BG_COLOR))
                binding.cvAccountOptions.setBackgroundColor(Color.parseColor(AppConstants.MY_ACCOUNT_BG_COLOR))
                binding.cvRewards.setBackgroundColor(Color.parseColor(AppConstants.MY_ACCOUNT_BG_COLOR))
            }
            // Each label uses the remote translation for its key, with the bundled string resource
            // as the fallback text.
            binding.txtOrderHeader.text = LanguageUtils.fetchTranslation(AccountTranslationKeys.myOrdersTitleKey(), resources.getString(StringRes.my_orders_title_text))
            binding.txtDateHeader.text = LanguageUtils.fetchTranslation(AccountTranslationKeys.dateLabelKey(), resources.getString(StringRes.label_date))
            binding.txtTotalHeader.text = LanguageUtils.fetchTranslation(AccountTranslationKeys.totalLabelKey(), resources.getString(StringRes.label_total))
            binding.txtOrderNoHeader.text = LanguageUtils.fetchTranslation(AccountTranslationKeys.orderIdLabelKey(), resources.getString(StringRes.order_id_label))
            binding.txtStatusHeader.text = LanguageUtils.fetchTranslation(AccountTranslationKeys.orderStatusLabelKey(), resources.getString(StringRes.order_status_label))
            binding.txtMyAddressLabel.text = LanguageUtils.fetchTranslation(AccountTranslationKeys.myAddressLabelKey(), resources.getString(StringRes.my_address_label))
            binding.txtDeleteAccount.text = LanguageUtils.fetchTranslation(AccountTranslationKeys.deleteAccountTextKey(), resources.getString(StringRes.delete_account_text))
            // ACCENT_COLOR is parsed without a validator check. A malformed value jumps to the
            // catch, and the four corner radii below are then not applied.
            binding.txtEditAddress.setTextColor(Color.parseColor(AppConstants.ACCENT_COLOR))
            binding.cvUserInfo.radius = cornerRadius
            binding.cvAddressSection.radius = cornerRadius
            binding.cvAccountOptions.radius = cornerRadius
            binding.cvRewards.radius = cornerRadius
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
        }
    }

    private fun setupClickListeners() {
        try {
            val intent = requireActivity().intent
            // When the host intent carries a "source" extra, that value replaces the one passed to
            // newInstance.
            if (intent.hasExtra(sourceExtraKey)) currentSource = intent.getStringExtra(sourceExtraKey)!!

            binding.clOrderDetails.setOnClickListener {
                startActivity(Intent(context, MyOrdersActivityKt::class.java))
            }
            binding.clRewards.setOnClickListener {
                startActivity(Intent(context, RewardsActivity::class.java))
            }
            binding.clAddresses.setOnClickListener {
                // The web address picker is used only when its config object has "enabled" true
                // and its HTML is non-empty. In that case the host activity is finished after the
                // launch, and the extra value is the literal "my_account".
                if (AppConfig.webViewAddressPicker.optBoolean("enabled", false) && AppConfig.webViewAddressPickerHtml.isNotEmpty()) {
                    val webAddressIntent = Intent(activity, WebViewAddressActivity::class.java)
                    webAddressIntent.putExtra(sourceExtraKey, "my_account")
                    startActivity(webAddressIntent)
                    activity?.finish()
                    return@setOnClickListener
                }
                // Otherwise the native address list opens, and the current activity stays
                // underneath it.
                val addressIntent = Intent(context, MyAddressActivityKt::class.java)
                addressIntent.putExtra(sourceExtraKey, myAccountSource)
                startActivity(addressIntent)
            }
            binding.txtEditAddress.setOnClickListener {
                // Opens the new-address form regardless of whether a default address exists.
                val addIntent = Intent(context, NewAddressActivity::class.java)
                addIntent.putExtra(sourceExtraKey, myAccountSource)
                startActivity(addIntent)
            }
            binding.llDataPractices.setOnClickListener {
                openConsentSettings()
            }
            // Deletion first asks for confirmation. Tapping the privacy text opens the log-sending
            // sheet instead.
            binding.clDeleteAccount.setOnClickListener { confirmDeleteAccount() }
            binding.cbPrivacyText.setOnClickListener { showSendLogsSheet() }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
        }
    }

    private fun loadMembershipInfo() {
        // The session is refreshed before the user is read, so the badge reflects the latest
        // session state.
        loginViewModel.refreshSession()
        // With no signed-in user, the membership layout keeps whatever visibility it already had.
        val user = UserSession.getCurrentUser() ?: return
        val logoUrl = AppConfig.memberShipLogoJson.optString("logo", AppConstants.EMPTY_STRING)
        val expectedTag = AppConfig.memberShipLogoJson.optString("tag", AppConstants.EMPTY_STRING)
        // The logo is requested even when the user does not qualify. It becomes visible only
        // inside the tag check below.
        binding.ivMembershipIcon.loadImage(logoUrl)
        // The badge appears only when the user's tags contain the tag from memberShipLogoJson. A
        // null tags value compares as not true and leaves the badge hidden.
        if (user.tags?.contains(expectedTag) == true) {
            binding.txtMembership.text = LanguageUtils.fetchTranslation(AccountTranslationKeys.membershipTextKey(),
                resources.getString(StringRes.my_account_membership_text))
            binding.layoutMembership.visibility = View.VISIBLE
            // A blank logo URL shows the membership text without an icon.
            binding.ivMembershipIcon.visibility = if (logoUrl.isBlank()) View.GONE else View.VISIBLE
        }
    }

    private fun loadRewardsEntry() {
        try {
            // Either the Flits flag or the Rewardify flag is enough to show the rewards card.
            if (AppConfig.flitsEnabled || AppConfig.rewardifyFlagEnabled) {
                binding.txtRewards.text = LanguageUtils.fetchTranslation(AccountTranslationKeys.rewardsTitleKey(), resources.getString(StringRes.my_rewards_title_text))
                binding.cvRewards.visibility = View.VISIBLE
            } else {
                binding.cvRewards.visibility = View.GONE
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
        }
    }

    private fun applyHolidaySection() {
        try {
            // Both holiday layouts are hidden first. When both flags are on, the Christmas branch
            // wins because when stops at the first match.
            binding.llCustomer.visibility = View.GONE
            binding.llCustomerVL.visibility = View.GONE
            when {
                AppConfig.christmasEnabled -> {
                    binding.llCustomer.visibility = View.VISIBLE
                    binding.llCustomerVL.visibility = View.GONE
                }
                AppConfig.valentineEnabled -> {
                    binding.llCustomer.visibility = View.GONE
                    binding.llCustomerVL.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
        }
    }

    private fun loadAccountData() {
        try {
            // A user who is not logged in gets the app's no-internet dialog, whose retry action
            // calls this method again.
            if (MyApplicationKt.isLoggedIn()) {
                bindUserInfo()
                if (AppConfig.newCustomerAccountEnabled) {
                    // An empty stored token skips the order fetch entirely, so the recent-order
                    // card keeps its current state.
                    val token = DataStore.get("NEW CUSTOMER ACCESS TOKEN", AppConstants.EMPTY_STRING).toString()
                    if (token.isNotEmpty()) {
                        // When the token has expired, a new access token is fetched first and the
                        // orders are then requested with that token. Every error callback is
                        // empty, so failures leave the card unchanged.
                        if (!AppHelper.isTokenExpired()) {
                            customerViewModel.fetchCustomerOrders(token,
                                { orders -> showRecentOrders(orders) },
                                { })
                        } else {
                            customerViewModel.fetchAccessToken(
                                { newToken ->
                                    customerViewModel.fetchCustomerOrders(newToken,
                                        { orders -> showRecentOrders(orders) },
                                        { })
                                },
                                { })
                        }
                    }
                } else {
                    // Without new customer accounts, orders come from OrderViewModel2. Its failure
                    // callback also does nothing.
                    qrCodeViewModel.fetchOrders(
                        { orders -> showRecentOrders(orders) },
                        { })
                }
            } else {
                AppHelper.showNoInternetDialog(requireActivity()) { loadAccountData() }
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
        }
    }

    private fun loadQrCodeForEmail() {
        // Does nothing unless AppConfig.showQRCodeForEmail is on. The progress bar is hidden in
        // both the success callback and the failure callback.
        if (!AppConfig.showQRCodeForEmail) return
        if (MyApplicationKt.isLoggedIn()) {
            binding.progressBar.visibility = View.VISIBLE
            qrCodeViewModel.fetchQrCode(
                { response ->
                    binding.progressBar.visibility = View.GONE
                    val qrCode = response.data.image
                    if (response.status == "success") {
                        // substringBefore returns the empty default when the image has no comma,
                        // and then the QR view is left untouched. For a data URI such as
                        // "data:image/png;base64,XYZ", the prefix is non-empty and "XYZ" is what
                        // the dialog receives.
                        val qrCodeData = qrCode.substringBefore(",", AppConstants.EMPTY_STRING)
                        if (qrCodeData.isNotEmpty()) {
                            binding.ivQRCodeVL.visibility = View.VISIBLE
                            binding.ivQRCodeVL.setOnClickListener {
                                QRDialogFragment().apply {
                                    arguments = Bundle().apply {
                                        putString("qrCode", qrCode.substringAfter(","))
                                        // Null name parts become empty strings. A user with only a
                                        // first name therefore gets that name followed by a
                                        // trailing space.
                                        UserSession.getCurrentUser()?.let { user ->
                                            putString("name", "${user.firstName ?: ""} ${user.lastName ?: ""}")
                                        }
                                    }
                                }.show(childFragmentManager, "QR Code Fragment")
                            }
                        }
                    }
                },
                { _ -> binding.progressBar.visibility = View.GONE },
            )
        } else {
            // The no-internet dialog's retry reruns this method. When activity is null, nothing is
            // shown at all.
            activity?.let { AppHelper.showNoInternetDialog(it) { loadQrCodeForEmail() } }
        }
    }

    private fun requestPriceTestingSession() {
        // Sends the device and app details expected by the Translations constructor, in its
        // argument order. On success the session token and device id are stored, and the device id
        // is what setupViews checks on later launches.
        priceTestViewModel.submitLeafletRegistration(
            Translations(
                LeafletPrefs.getAppVersion(context),
                LeafletPrefs.getBuildNumber(context),
                LeafletPrefs.getAppVersion(context),
                LeafletPrefs.getDeviceModel(context),
                LeafletPrefs.getOsVersion(context),
                LanguageUtils.getLanguage(),
                LeafletPrefs.getBuildNumber(context)
            ),
            { session ->
                LeafletPrefs.saveLeafletSessionToken(context, session.sessionToken)
                // deviceId is stored as its string form.
                LeafletPrefs.saveLeafletDeviceId(context, session.deviceId.toString())
            },
            { }
        )
    }

    private fun openConsentSettings() {
        try {
            activity?.let { ConsentHelper.open(it) }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
        }
    }

    private fun showToast(message: String) {
        try { ViewUtils.showToast(context, message) } catch (e: Exception) { e.printStackTrace() }
    }

    private fun loadPriceTestingInfo() {
        // Built as BASE_API_URL, then "/v4/priceTesting/", the device id, and an appId query. For
        // device id 42 and app id 7 the URL ends in "/v4/priceTesting/42?appId=7".
        val apiUrl = AppConstants.BASE_API_URL + "/v4/priceTesting/" + LeafletPrefs.getLeafletDeviceId(context) + "?appId=" + AppConstants.APP_ID
        // The returned sessionToken replaces the stored one. Failures are ignored, and the
        // previous token stays in place.
        priceTestViewModel.updateLeaflet(LeafletPrefs.getLeafletSessionToken(context), apiUrl, EcAppConstants(LeafletPrefs.getOsVersion(context)),
            { r -> LeafletPrefs.saveLeafletSessionToken(context, r.sessionToken) }, { })
    }

    private fun bindUserInfo() {
        try {
            // Called only from the logged-in branch of loadAccountData. If getCurrentUser still
            // returns null, the first dereference throws, and the outer catch reports it with the
            // rest of the binding skipped.
            binding.txtUserName.text = UserSession.getCurrentUser().name
            binding.txtMobileNo.text = UserSession.getCurrentUser().email
            binding.txtPhoneNumber.text = UserSession.getCurrentUser().phoneNumber

            // Seven taps on the avatar within five seconds of each other toggle sandbox mode
            binding.ivUser.setOnClickListener {
                // Taps are counted only when one of these two config flags is set. Otherwise the
                // avatar does nothing.
                if (AppConfig.hideMultipleNativeComponents || AppConfig.hideNamePriceVendorSection) {
                    // Trace: taps at 0, 1, 2, 3, 4, 5 and 6 seconds bring tapCount to 7 on the
                    // last tap and trigger the toggle. After a 5-second pause, the next tap resets
                    // the count to 0 and then counts as 1.
                    if (Date().time - lastTapTime >= 5000L) tapCount = 0
                    lastTapTime = Date().time
                    tapCount++
                    if (tapCount >= 7) toggleSandboxMode()
                }
            }

            try {
                // A non-empty remote logo URL is loaded circle-cropped. Otherwise the bundled
                // drawable gets the same crop. Loading errors are only printed, so the rest of the
                // binding continues.
                if (AppConstants.MY_ACCOUNT_LOGO_URL != "" && AppConstants.MY_ACCOUNT_LOGO_URL != null) {
                    Glide.with(this).load(AppConstants.MY_ACCOUNT_LOGO_URL)
                        .apply(RequestOptions.circleCropTransform())
                        .into(binding.ivUser)
                } else {
                    context?.let {
                        Glide.with(this).load(ContextCompat.getDrawable(it, AppDrawableIds.my_account))
                            .apply(RequestOptions.circleCropTransform())
                            .into(binding.ivUser)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The phone row is hidden for an empty phone number.
            if (UserSession.getCurrentUser().phoneNumber.isEmpty()) {
                binding.llPhoneNumber.visibility = View.GONE
            } else {
                binding.llPhoneNumber.visibility = View.VISIBLE
            }

            // With a default address, the address block and the edit link are shown and the web
            // content area is hidden. The current user is also written back through setCurrentUser
            // before the fields are read.
            if (UserSession.getCurrentUser().defaultAddress != null) {
                binding.llAddresses.visibility = View.VISIBLE
                binding.clEditAddress.visibility = View.VISIBLE
                binding.llWebContent.visibility = View.GONE
                UserSession.setCurrentUser(UserSession.getCurrentUser())

                binding.txtAddress.text =
                    UserSession.getCurrentUser().defaultAddress.getAddress1()
                binding.txtAddress2.text =
                    UserSession.getCurrentUser().defaultAddress.getAddress2()
                // Each address line is hidden when empty, so an absent second line leaves no blank
                // gap.
                if (UserSession.getCurrentUser().defaultAddress.getAddress1().isEmpty()) {
                    binding.txtAddress.visibility = View.GONE
                } else {
                    binding.txtAddress.visibility = View.VISIBLE
                }
                if (UserSession.getCurrentUser().defaultAddress.getAddress2().isEmpty()) {
                    binding.txtAddress2.visibility = View.GONE
                } else {
                    binding.txtAddress2.visibility = View.VISIBLE
                }

                binding.txtMyAddressName.text =
                    UserSession.getCurrentUser().defaultAddress.getName()

                // For these optional fields, a null value leaves that view's text and visibility
                // as they were, and an empty string hides the view.
                UserSession.getCurrentUser().defaultAddress?.let { address ->
                    address.getCity()?.let { city ->
                        binding.txtCity.text = city
                        binding.txtCity.visibility = if (city.isEmpty()) View.GONE else View.VISIBLE
                    }
                    address.getState()?.let { state ->
                        binding.txtState.text = state
                        binding.txtState.visibility = if (state.isEmpty()) View.GONE else View.VISIBLE
                    }
                    address.getCountry()?.let { country ->
                        binding.txtCountry.text = country
                        binding.txtCountry.visibility = if (country.isEmpty()) View.GONE else View.VISIBLE
                    }
                    address.getPhone()?.let { phone ->
                        binding.txtAddressPhone.text = phone
                        binding.txtAddressPhone.visibility = if (phone.isEmpty()) View.GONE else View.VISIBLE
                    }
                }

                binding.txtPinCode.text =
                    UserSession.getCurrentUser().defaultAddress.getZipcode()
                // An empty zip code hides the view. This method never sets it back to visible, so
                // that relies on the layout's default.
                if (UserSession.getCurrentUser().defaultAddress.getZipcode().isEmpty()) {
                    binding.txtPinCode.visibility = View.GONE
                }
                if (UserSession.getCurrentUser().defaultAddress.getCompany().isNotEmpty()) {
                    binding.txtCompany.visibility = View.VISIBLE
                    binding.txtCompany.text =
                        UserSession.getCurrentUser().defaultAddress.getCompany()
                } else {
                    binding.txtCompany.visibility = View.GONE
                }
            } else {
                // Without a default address, the address details are hidden but the edit link
                // stays visible so the user can add one.
                binding.llAddresses.visibility = View.GONE
                binding.clEditAddress.visibility = View.VISIBLE
                binding.llWebContent.visibility = View.GONE
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
        }
    }

    // ─── Order bind ──────────────────────────────────────────────────────────

    private fun showRecentOrders(orders: List<Order>) {
        try {
            // Only the first element of the list is shown, as the latest order. An empty list
            // hides the card.
            if (orders.isNotEmpty()) {
                val order = orders[0]
                // The translated status is preferred over the raw one, and its first letter is
                // upper-cased: "pending" becomes "Pending". An empty status makes substring throw,
                // which is reported, and the card is not updated.
                val status = if (!order.getOrderStatusTranslateKey().isNullOrEmpty()) {
                    val translated = LanguageUtils.translateValue(order.getOrderStatusTranslateKey())
                    translated.substring(0, 1).uppercase(Locale.getDefault()) + translated.substring(1)
                } else {
                    val orderStatus = order.getOrderStatus()
                    orderStatus.substring(0, 1).uppercase(Locale.getDefault()) + orderStatus.substring(1)
                }
                // The colour is chosen from the raw status without regard to case. "delivered"
                // shares the paid colour, and any unknown status falls back to the pending colour.
                // A null context skips the colour but not the text.
                context?.let { ctx ->
                    binding.txtOrderStatus.apply {
                        val orderStatus = order.getOrderStatus()
                        when {
                            orderStatus.equals("pending", true) ->
                                setTextColor(ContextCompat.getColor(ctx, ColorRes.order_status_pending))

                            orderStatus.equals("refunded", true) ->
                                setTextColor(ContextCompat.getColor(ctx, ColorRes.order_status_refunded))

                            orderStatus.equals("voided", true) ->
                                setTextColor(ContextCompat.getColor(ctx, ColorRes.order_status_voided))

                            orderStatus.equals("paid", true) || orderStatus.equals("PAID", true)
                                    || order.getOrderStatus().equals("delivered", true) ->
                                setTextColor(ContextCompat.getColor(ctx, ColorRes.order_status_paid))

                            else ->
                                setTextColor(ContextCompat.getColor(ctx, ColorRes.order_status_pending))
                        }
                    }
                }

                // The text and visibility updates run through runOnUiThread on the host activity.
                // With no activity attached, the card is left unchanged.
                activity?.runOnUiThread {
                    binding.txtOrderStatus.text = status
                    binding.txtOrderNo.text = order.getOrderNumber()
                    binding.txtOrderDate.text = order.getOrderDate()
                    binding.txtOrderTotalPrice.text = PriceFormatter.format(order.getTotalPrice())
                    binding.cvRecentOrders.visibility = View.VISIBLE
                }
            } else {
                activity?.runOnUiThread {
                    binding.cvRecentOrders.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
        }
    }

    // ─── Web Content ─────────────────────────────────────────────────────────

    private fun loadCompanyInfoWebView() {
        // Gated by the webviewContentInMyAccounts config flag.
        if (!AppConfig.webviewContentInMyAccounts) return
        try {
            val pages = AppConstants.DEFAULT_PAGES_JSON
            // Reads account-page, then config, then company_details, then android. A missing level
            // yields null and changes nothing, while an empty string hides the WebView.
            val content = pages
                ?.optJSONObject("account-page")
                ?.optJSONObject("config")
                ?.optJSONObject("company_details")
                ?.optString("android", "")

            if (content != null) {
                if (content.isNotEmpty()) {
                    // A full HTML document, with both a closing head tag and a closing body tag,
                    // gets the sizing styles inserted before its closing head tag. Any other
                    // content is wrapped in a complete document with the same styles and a light
                    // grey body.
                    val html = when {
                        content.contains("</body>") && content.contains("</head>") ->
                            content.replace(
                                "</head>",
                                "<style>div,img,iframe,ul,li,p,body,table{max-width:100%;}" +
                                        "div{margin-bottom: 10px; padding-left: 10px; padding-right: 10px;}" +
                                        "p{margin-bottom:20px; padding:0px;}" +
                                        "div > div{margin-bottom: 20px; padding-left: 0px; padding-right: 0px;}" +
                                        "div > div > div{margin-bottom: 20px; padding-left: 0px; padding-right: 0px;}" +
                                        "div > div > div > div{margin-bottom: 20px; padding-left: 0px; padding-right: 0px;} " +
                                        "iframe {height:180px !important;}</style></head>"
                            )
                        else ->
                            "<!doctype html><html><head><meta charset=\"UTF-8\">" +
                                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />" +
                                    "<style>div,img,iframe,ul,li,p,body,table{max-width:100%;}" +
                                    "div{margin-bottom: 10px; padding-left: 10px; padding-right: 10px;}" +
                                    "p{margin-bottom:20px; padding:0px;}" +
                                    "div > div{margin-bottom: 20px; padding-left: 0px; padding-right: 0px;}" +
                                    "div > div > div{margin-bottom: 20px; padding-left: 0px; padding-right: 0px;}" +
                                    "div > div > div > div{margin-bottom: 20px; padding-left: 0px; padding-right: 0px;} " +
                                    "iframe {height:180px !important;}</style></head>" +
                                    "<body style=\"background-color: #F7F7F7;\">$content</body></html>"
                    }
                    binding.wvCompanyInfo.visibility = View.VISIBLE
                    WebViewHelper.loadHtml(binding.wvCompanyInfo, html)
                    // The client is set after loadHtml. Every link the user follows goes to
                    // EventTracker.handleLink, and returning true stops the WebView from
                    // navigating by itself.
                    binding.wvCompanyInfo.webViewClient = object : WebViewClient() {
                        // This overload serves older WebView versions. The request-based one below
                        // serves newer versions, and both route links the same way.
                        @Deprecated("Deprecated in Java")
                        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                            try {
                                // A URL that java.net.URI cannot parse throws here. The error is
                                // reported and the link is still consumed.
                                EventTracker.handleLink(URI(url), activity, activity, "My Accounts Fragment", AppConstants.EMPTY_STRING)
                            } catch (e: Exception) {
                                MyApplicationKt.reportError(e, true)
                                e.printStackTrace()
                            }
                            return true
                        }

                        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                            request?.let {
                                try {
                                    EventTracker.handleLink(URI(it.url.toString()), activity, activity, "My Accounts Fragment", AppConstants.EMPTY_STRING)
                                } catch (e: Exception) {
                                    MyApplicationKt.reportError(e, true)
                                    e.printStackTrace()
                                }
                            }
                            return true
                        }
                    }
                } else {
                    binding.wvCompanyInfo.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            // Any failure while preparing the content hides the WebView rather than showing a
            // half-loaded page.
            binding.wvCompanyInfo.visibility = View.GONE
            e.printStackTrace()
        }
    }

    // ─── Logout / Delete ─────────────────────────────────────────────────────

    private fun confirmLogout() {
        // On confirmation with new customer accounts, the stored ID token is sent to
        // logoutCustomer. performLogout runs on both success and failure, so local sign-out always
        // happens.
        AppHelper.showTwoButtonDialog(
            requireActivity(),
            LanguageUtils.fetchTranslation(AccountTranslationKeys.logoutWarningKey(), resources.getString(StringRes.logout_warning_message)),
            LanguageUtils.fetchTranslation("generic_alert_button_yes", resources.getString(StringRes.alert_positive_yes)),
            LanguageUtils.fetchTranslation("generic_alert_button_no", resources.getString(StringRes.alert_negtive_no)),
            {
                if (AppConfig.newCustomerAccountEnabled) {
                    val idToken = DataStore.get("ID TOKEN", AppConstants.EMPTY_STRING).toString()
                    customerViewModel.logoutCustomer(
                        idToken,
                        { performLogout() },
                        { performLogout() },
                    )
                } else performLogout()
            },
            { },
        )
    }

    private fun confirmDeleteAccount() {
        // Deletion needs both a signed-in user and an attached activity. If either is missing, no
        // dialog appears.
        val user = UserSession.getCurrentUser() ?: return
        val ctx = activity ?: return
        AppHelper.showTwoButtonDialog(
            ctx,
            LanguageUtils.fetchTranslation(AccountTranslationKeys.deleteAccountWarningKey(), resources.getString(StringRes.delete_account_warning_message)),
            LanguageUtils.fetchTranslation("generic_alert_button_yes", resources.getString(StringRes.alert_positive_yes)),
            LanguageUtils.fetchTranslation("generic_alert_button_no", resources.getString(StringRes.alert_negtive_no)),
            { loginViewModel.deleteUser(AppConstants.APP_ID, ViewUtils.decodeCustomer(user.id), { performLogout() }, { }) },
            { },
        )
    }

    private fun performLogout() {
        try {
            // Stored credentials and all token values are blanked. The timestamps go back to 0L,
            // and the default-address entry, keyed by a string resource, goes back to 0.
            PrefStore.saveString("CustomerEmailPrefs", AppConstants.EMPTY_STRING)
            PrefStore.saveString("CustomerPassword", AppConstants.EMPTY_STRING)
            DataStore.put("USER EMAIL", AppConstants.EMPTY_STRING)
            DataStore.put("NICK NAME", AppConstants.EMPTY_STRING)
            DataStore.put("USER PASSWORD", AppConstants.EMPTY_STRING)
            DataStore.put("CHECKOUT_ID", AppConstants.EMPTY_STRING)
            DataStore.put("MULTI PASS ENABLE", false)
            DataStore.put("MULTI_PASS_ACCESS_TOKEN", AppConstants.EMPTY_STRING)
            DataStore.put(AppConstants.LIVE_VIDEO_CHANNEL_ID, AppConstants.EMPTY_STRING)
            DataStore.put("USER ACCESS TOKEN", AppConstants.EMPTY_STRING)
            DataStore.put("USER ACCESS TOKEN EXPIRY", AppConstants.EMPTY_STRING)
            DataStore.put("LAST RETRY TOKEN TIME", 0L)
            DataStore.put("NEW CUSTOMER ACCESS TOKEN", AppConstants.EMPTY_STRING)
            DataStore.put("REFRESH TOKEN TIME", 0L)
            DataStore.put("VERIFIER", AppConstants.EMPTY_STRING)
            DataStore.put("ACCESS TOKEN EXPIRY", AppConstants.EMPTY_STRING)
            DataStore.put("REFRESH TOKEN", AppConstants.EMPTY_STRING)
            DataStore.put(resources.getString(StringRes.default_address), 0)
            DataStore.put("USER ADDRESS ID", "")
            // Cart clearing, CleverTap profile clearing and wishlist clearing each run only when
            // their own flags are set.
            if (AppConfig.clearCartOnLogoutEnabled) clearCartOnLogout()
            if (AppConstants.IS_CLEVERTAP_ENABLED && AppConfig.cleverTapEnabled) {
                context?.let { CleverTapHelper.clearProfile(it) }
            }
            if (AppConfig.isWishlistEnabled) clearWishlistCache()
            // The session is ended after the local stores are blanked. The auth SDK logout and the
            // cache clearing follow it.
            UserSession.logoutUser()

            AuthSdkHolder.getAuthClient().logout()
            context?.let { SdkCache.clearCache(it) }
            ViewUtils.clearSessionCaches()

            // Each social-login flag is read back through toString: only the text "true" counts as
            // set. Each flag is cleared after its provider is signed out.
            if (DataStore.get("GOOGLE SOCIAL LOGIN", false).toString().toBoolean()) signOutGoogle()
            if (DataStore.get("FACEBOOK SOCIAL LOGIN", false).toString().toBoolean()) {
                DataStore.put("FACEBOOK SOCIAL LOGIN", false)
                AppHelper.logOutFacebook()
            }
            AppConstants.isAutoLoginEnabled(context, false)
            // On the bottom-bar path, login opens inside MainFragment. Any other source optionally
            // launches the pre-landing screen in a fresh task and then finishes the current
            // activity.
            if (currentSource.equals(AppConstants.BOTTOM_BAR_MY_ACCOUNT, ignoreCase = true)) {
                mainFragment!!.openLoginPage(context)
            } else {
                if (AppConfig.onboardPageEnabled) {
                    // NEW_TASK with CLEAR_TASK clears every activity in the task before the
                    // pre-landing screen starts.
                    val intent = Intent(requireActivity(), PreLandingActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    }
                    startActivity(intent)
                }
                requireActivity().finish()
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
        }
    }

    private fun clearCartOnLogout() {
        try {
            // Logs a clear-cart event with the cause "UserLogout" and then clears the user cache.
            // Errors are only printed, so logout continues, although close is skipped if logEvent
            // throws.
            val dbHelper = CartDbHelper(context)
            dbHelper.open()
            val props = JSONObject().apply {
                put(EventParams.CAUSE_OF_CLEAR_CART.value, "UserLogout")
                put("clearCartOnLogoutEnabled", AppConfig.clearCartOnLogoutEnabled)
            }
            CartRepository.logEvent(dbHelper, EventCategory.MY_ACCOUNT.value, props)
            dbHelper.close()
            AppUtils.clearUserCache(context)
        } catch (e: Exception) { e.printStackTrace() }
    }

    private fun clearWishlistCache() {
        try {
            // Clears the wishlist table. A failure is printed and does not stop logout.
            val dbHelper = CartDbHelper(context)
            dbHelper.open()
            CartRepository.clearWishlist(dbHelper)
            dbHelper.close()
        } catch (e: Exception) { e.printStackTrace() }
    }

    private fun signOutGoogle() {
        try {
            context?.let { ctx ->
                GoogleSignIn.getClient(ctx, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut()
                DataStore.put("GOOGLE SOCIAL LOGIN", false)
            }
        } catch (e: Exception) { MyApplicationKt.reportException(e, true) }
    }

    private fun toggleSandboxMode() {
        // When sandbox mode is on, it is turned off at once without asking. When it is off, a
        // confirmation dialog appears and only onConfirm turns it on. Both paths reset and reload
        // the low-code styles and then finish the activity.
        val currentlyEnabled = PrefStore.fetchFlag("sandbox_mode_enabled")
        if (currentlyEnabled) {
            PrefStore.saveFlag("sandbox_mode_enabled", false)
            LowCodeStyler.reset()
            LowCodeStyler.reloadStyles()
            showToast(LanguageUtils.fetchTranslation(SandboxTranslationKeys.disabledKey(), getString(StringRes.sandbox_mode_disabled)))
            activity?.finish()
        } else {
            AlertDialogHelper().apply {
                setCallback(object : AlertDialogHelper.Callback {
                    override fun onConfirm() {
                        PrefStore.saveFlag("sandbox_mode_enabled", true)
                        LowCodeStyler.reset()
                        LowCodeStyler.reloadStyles()
                        showToast(LanguageUtils.fetchTranslation(SandboxTranslationKeys.enabledKey(), getString(StringRes.sandbox_mode_enabled)))
                        this@MyAccountFragmentKt.activity?.finish()
                    }
                    override fun onCancel() {}
                })
                show(this@MyAccountFragmentKt.activity, AppConstants.EMPTY_STRING, LanguageUtils.fetchTranslation(SandboxTranslationKeys.confirmKey(), getString(StringRes.sandbox_mode_confirm_msg)))
            }
        }
        // The tap count is reset as soon as the toggle is reached, even while the confirmation
        // dialog is still open.
        tapCount = 0
    }

    // ─── Privacy / Logs ──────────────────────────────────────────────────────

    private fun showSendLogsSheet() {
        // The sheet uses the child fragment manager, so it belongs to this fragment.
        SendLogsBottomSheet().also { it.show(childFragmentManager, it.tag) }
    }

    // ─── Options Menu ────────────────────────────────────────────────────────

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The first menu item is tinted with the toolbar content colour. A parse failure is
        // reported, but the menu is still stored.
        inflater.inflate(MenuRes.myaccount_logout_menu, menu)
        try {
            menu.getItem(0).icon?.setTint(Color.parseColor(AppConstants.TOOLBAR_CONTENT_COLOR))
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
        }
        optionsMenu = menu
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when {
        // Only the logout icon is handled here. Every other item goes to the superclass.
        item.itemId == IdRes.logout_icon -> { confirmLogout(); true }
        else -> super.onOptionsItemSelected(item)
    }

    // ─── Fragment Lifecycle ───────────────────────────────────────────────────

    override fun onHiddenChanged(isHidden: Boolean) {
        try {
            // hidden is updated before optionsMenu is dereferenced, so onResume's check holds even
            // if the menu is not ready. Showing the fragment calls onResume directly to reload the
            // data.
            this.hidden = isHidden
            val menuItem = optionsMenu!!.getItem(0)
            if (isHidden) {
                if (menuItem.itemId == IdRes.logout_icon) menuItem.isVisible = false
            } else {
                if (menuItem.itemId == IdRes.logout_icon) menuItem.isVisible = true
                onResume()
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    override fun onResume() {
        super.onResume()
        // The screen view is tracked on every resume.
        AppUtils.trackScreen("account", requireActivity())
        if (!hidden) {
            // A signed-in user gets the data reloaded. Without a user, the login page opens
            // through mainFragment when that field is set.
            if (UserSession.getCurrentUser() != null) loadAccountData() else mainFragment?.openLoginPage(context)
        }
    }
}
