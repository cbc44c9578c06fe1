/*
 * Shows an app's client profile (name, ID, description, customer, email, website, logo) and turns
 * button taps into navigation to the live app, analytics, push notifications, a live broadcast or
 * logout. Profile text comes from DataStore, or is fetched by the APP_ID intent extra when no app
 * name is stored. For non-developer accounts, setupScreen asks AdminViewModel for a force-update
 * response that can block the user, expire the session after a set number of days, or prompt an
 * update. Logout wipes the session, Intercom state, many DataStore and PrefStore keys and the
 * global AppConstants values, then opens a preview screen and finishes the activity. Three taps on
 * the logo open a dialog that rewrites the global base API URL. Going live needs isLoggedIn plus
 * camera and audio permissions, which are requested through a launcher registered when the
 * fragment is built.
 */
package com.qualaro.robin.kotlin.ui.clientprofile.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import cart.CartDbHelper
import cart.CartRepository
import prefs.PrefStore
import factory.ClientViewModelFactory
import com.bumptech.glide.request.RequestOptions
import com.qualaro.blynk.blynkAgora.ui.activity.BlynkAgoraLiveBroadcastActivity
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.customWidget.CustomTextInputEditText
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.data.model.response.AdminResponse
import com.qualaro.robin.kotlin.data.model.response.AppItem
import com.qualaro.robin.kotlin.lowCode.LowCodeStyler
import com.qualaro.robin.kotlin.ui.appanalytics.activity.AppAnalyticsActivityKt
import com.qualaro.robin.kotlin.ui.clientprofile.activity.PushNotificationActivity
import com.qualaro.robin.kotlin.ui.preview.activity.PreviewActivityKt
import com.qualaro.robin.kotlin.ui.preview.activity.PreviewSearchListActivity
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivityKt
import com.qualaro.utils.ViewUtils
import com.qualaro.engineeringmetrics.AnalyticsTracker
import com.qualaro.engineeringmetrics.EngineeringMetrics
import metrics.MetricsEvents
import config.EnvironmentOption
import io.intercom.android.sdk.Intercom
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import app.viewmodel.AdminViewModel
import app.viewmodel.SessionViewModel
import okhttp3.ResponseBody
import org.json.JSONObject
import logging.EventCategory
import logging.LogLevel
import metrics.TrackerType
import app.helpers.AppUtils
import adapters.EnvironmentAdapter
import app.product.ReviewParser
import res.StringRes
import resources.FontRes
import databinding.DynamicUrlDialogBinding
import databinding.ClientProfileBinding

/**
 * Fragment for displaying client profile information and settings
 */
class ClientProfileFragmentKt : Fragment(), LifecycleObserver {
    // ViewModels
    private val profileViewModelLazy: AdminViewModel by lazy {
        // Built on first access through ClientViewModelFactory with requireContext(), so it must
        // first be read only while the fragment is attached. ViewModelProvider scopes it to this
        // fragment, so recreated views get the same instance.
        ViewModelProvider(this, ClientViewModelFactory(this.requireContext()))[AdminViewModel::class.java]
    }

    /**
     * Every call site goes through this accessor, so all of them share the single lazily created
     * AdminViewModel.
     */
    private fun profileViewModel(): AdminViewModel {
        return profileViewModelLazy
    }
    /**
     * Assigned in onCreate and read with !! in logoutAndReset, which is safe only because the
     * logout paths start after onCreate.
     */
    private var sessionViewModel: SessionViewModel? = null

    // Variables
    private var appCache: CartDbHelper? = null
    /**
     * Counts taps on the store logo. The third tap opens the dynamic URL dialog, and the count
     * goes back to 0 once that dialog is shown and again in onDestroy.
     */
    private var devModeTapCount = 0

    /**
     * goLive reads these by index 0 and 1, so both entries must stay. requestLivePermissions
     * launches its own array in the opposite order, which does not matter because results are
     * matched by permission name.
     */
    private val livePermissions: Array<String> = arrayOf(
        Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA
    )

    /**
     * These flags start false and keep their last reported value between launcher results. A
     * permission missing from a later result map therefore keeps its earlier value.
     */
    private var cameraGranted: Boolean = false
    private var recordAudioGranted: Boolean = false

    /**
     * Registered as a field initializer because the Activity Result API needs the launcher
     * registered before the fragment is created. Registering inside a click handler would throw at
     * that point.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions: Map<String, Boolean> ->
            this.handlePermissionResult(permissions)
        }

    /**
     * Only the two live permissions update flags, and other keys are ignored. When both flags end
     * true, goLive runs again and re-checks with hasPermission before starting the broadcast. For
     * example, camera granted with audio denied leaves recordAudioGranted false, so the toast
     * shows and nothing launches.
     */
    private fun handlePermissionResult(permissions: Map<String, Boolean>) {
        for ((key, value) in permissions) {
            when (key) {
                Manifest.permission.RECORD_AUDIO -> {
                    recordAudioGranted = value
                }

                Manifest.permission.CAMERA -> {
                    cameraGranted = value
                }
            }
        }
        if (cameraGranted && recordAudioGranted) {
            this.goLive()
        } else {
            Toast.makeText(requireContext(), getString(StringRes.str_live_video_permission), Toast.LENGTH_LONG).show()
        }
    }

    private fun requestLivePermissions() {
        // Triggers the system prompt. The answer arrives asynchronously in handlePermissionResult,
        // not here.
        permissionLauncher.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
    }

    // Binding
    lateinit var binding: ClientProfileBinding

    /**
     * Initialize ViewModels
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the default factory, unlike AdminViewModel, and is scoped to this fragment so the
        // session can be cleared on logout.
        sessionViewModel = ViewModelProvider(this).get(SessionViewModel::class.java)
        lifecycle.addObserver(this)
    }

    /**
     * Inflate layout
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root view to the
        // container itself.
        binding = ClientProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Initialize UI components and listeners
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, so texts, visibility and listeners are rebuilt each time
        // the view is recreated, for example after returning from the back stack.
        setupScreen()
    }


    /**
     * Setup the screen components and listeners
     */
    fun setupScreen() {
        // Opened here and later used for cart and wishlist cleanup and closed in logoutAndReset,
        // so a logout before this line runs would find no helper.
        this.appCache = CartDbHelper(requireContext())

        val dataStore = DataStore
        // Setup developer mode specific UI
        if (dataStore.get("IS DEVELOPER MODE ENABLED", false) == true) {
            val versionText = dataStore.get(this.resources.getString(StringRes.sneak_peek_and_live_versions), "") as String
            if (versionText.isNotEmpty()) {
                binding.tvVersions.visibility = View.VISIBLE
                binding.tvVersions.text = versionText
            }
        } else if (dataStore.get("IS DEVELOPER MODE ENABLED", false) == false) {
            if (dataStore.get("HIDE PUSH NOTIFICATION TAB", false) == true) {
                binding.llPushNotification.visibility = View.GONE
            }
        }

        // Setup click listeners
        binding.playStoreButton.setOnClickListener { onPlayStoreClick(it) }
        binding.logoutButton.setOnClickListener { onLogoutClick(it) }
        binding.liveAppButton.setOnClickListener { onLiveClick(it) }
        binding.analyticsButton.setOnClickListener { onAnalyticsClick(it) }
        binding.goLiveButton.setOnClickListener { onGoLiveClick(it) }
        binding.pushNotificationButton.setOnClickListener { onPushClick(it) }


        // Load app info
        if (dataStore.get("APP NAME", "").toString().isNotEmpty()) {
            binding.tvAppName.text = dataStore.get("APP NAME", "").toString()
            binding.tvAppId.text = dataStore.get("APP ID", "").toString()
            binding.tvAppDesc.text = dataStore.get("DESC", "").toString()
            binding.tvCustomerName.text = dataStore.get("CUSTOMER NAME", "").toString()
            binding.tvEmail.text = dataStore.get("EMAIL", "").toString()
            binding.tvWebsite.text = dataStore.get("WEBSITE", "").toString()
            binding.imgClientProfileStoreLogo.loadImage(dataStore.get("LOGO", "").toString(), RequestOptions.circleCropTransform())

            // A stored multiple-geo app ID takes priority over the stored APP ID. For example, a
            // geo ID of "B" with APP ID "A" makes AppConstants.APP_ID "B"; openSplash repeats the
            // same choice.
            if (AppConstants.getlocalMultipleGeoAppId(requireContext()).isEmpty()) {
                AppConstants.APP_ID = dataStore.get("APP ID", "").toString()
            } else {
                AppConstants.APP_ID = AppConstants.getlocalMultipleGeoAppId(requireContext())
            }
        } else {
            this.loadAppFromIntent()
        }

        // Non-developer path: set up Intercom for emails outside the internal domain, hide the
        // store button and the app ID, then run the force-update check.
        if (!(dataStore.get("IS DEVELOPER MODE ENABLED", false) as Boolean)) {
            val email = dataStore.get("EMAIL", "").toString()
            // Configure Intercom if not an internal email
            if (!this.isInternalEmail(email)) {
                val text = dataStore.get("APCP_ID", "").toString()
                this.profileViewModel().configureIntercom(text,email)
            }

            binding.playStoreButton.visibility = View.GONE
            binding.tvAppId.visibility = View.GONE

            // Only a status containing "success" with non-null data is acted on. The checks run in
            // a fixed priority (blocked user, then session expiry, then update), so at most one
            // dialog or logout results. Failures are silently ignored.
            this.profileViewModel().fetchForceUpdate(
                { admin: AdminResponse ->

                    if (admin.status.contains("success")) {
                        val adminData = admin.data
                        if (adminData != null) {
                            if (adminData.isUserBlocked) {
                                // User blocked
                                val alertTitle = adminData.blockedAlertTitle ?: resources.getString(StringRes.title_user_blocked)
                                val alertMessage = adminData.blockedAlertMessage ?: resources.getString(StringRes.message_user_blocked)

                                AppUtils.showAlertDialog(
                                    requireActivity(),
                                    alertTitle,
                                    alertMessage,
                                    resources.getString(StringRes.ok_button_title),
                                    false
                                ) {
                                    logoutAndReset(false)
                                }
                            } else if (adminData.enableSessionExpiry) {
                                // Session expiry enabled
                                val sharedPref = dataStore
                                val startDate = sharedPref.get("ADMIN_START_DATE", AppConstants.EMPTY_STRING).toString()
                                val endDate = LocalDate.now()

                                // The first check stores today's date and returns without further
                                // checks. Later checks count whole days since then; with
                                // sessionDuration 7, a start 10 days ago gives 10 > 7, so the
                                // start date resets to today and the user is logged out. At
                                // exactly 7 days the session stays.
                                if (startDate.isEmpty()) {
                                    sharedPref.put("ADMIN_START_DATE", endDate)
                                } else {
                                    // The pattern matches the ISO text that LocalDate.toString
                                    // produces, which is why endDate is round-tripped through its
                                    // string form. A stored value in another format would make
                                    // parse throw inside this callback.
                                    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
                                    val startDateParsed = LocalDate.parse(startDate, formatter)
                                    val endDateParsed = LocalDate.parse(endDate.toString(), formatter)
                                    val elapsedDays = ChronoUnit.DAYS.between(startDateParsed, endDateParsed)

                                    // When the session has not expired, the update prompt is still
                                    // checked here. On the first run, where the date was only just
                                    // recorded, no update dialog appears.
                                    if (elapsedDays > adminData.sessionDuration) {
                                        sharedPref.put("ADMIN_START_DATE", endDate)
                                        this.logoutAndReset(false)
                                    } else if (adminData.updateNeeded) {
                                        showUpdateDialog(adminData.alertTitle, adminData.alertMessage, adminData.playStoreLink)
                                    }
                                }
                            } else if (adminData.updateNeeded) {
                                // Update needed
                                showUpdateDialog(adminData.alertTitle, adminData.alertMessage, adminData.playStoreLink)
                            }
                        }
                    }

                },
                { throwable: Throwable ->

                }
            )

        } else {
            // Developer mode hides the Intercom launcher, dims the push notification row and shows
            // the store button. onResume runs after this and sets the launcher visible again.
            Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE)

            binding.llPushNotification.alpha = 0.3f
            binding.playStoreButton.visibility = View.VISIBLE
        }

        if (dataStore.get("DESC", "").toString().isEmpty()) {
            binding.tvAppDesc.visibility = View.GONE
        }

        // Wired last, after every binding field used above has been populated.
        this.setupDevModeTap()
    }

    /**
     * Setup developer mode tap listener
     */
    private fun setupDevModeTap() {
        try {
            // Each tap adds one. Only the exact value 3 opens the dialog, and showDynamicUrlDialog
            // resets the count after showing it, so the next dialog again needs three taps.
            binding.imgClientProfileStoreLogo.setOnClickListener {
                devModeTapCount++
                if (devModeTapCount == 3) {
                    this.showDynamicUrlDialog()
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()

        val intercom = Intercom.client()
        // Runs on every resume, so the launcher reappears after returning from screens where
        // goLive or openSplash hid it.
        intercom.setLauncherVisibility(Intercom.Visibility.VISIBLE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears any partial tap sequence so a new fragment instance starts counting from zero.
        devModeTapCount = 0
    }

    /**
     * Open app analytics activity
     */
    private fun openAppAnalytics() {
        // Check if user is logged in
        if (MyApplicationKt.isLoggedIn()) {
            // Launch app analytics activity
            requireActivity().startActivity(
                Intent(requireActivity(), AppAnalyticsActivityKt::class.java)
            )

            // Apply slide in right animation
            AppUtils.overrideSlideInRight(requireActivity())
        } else {
            // Show no internet dialog
            AppUtils.showNoInternetDialog(
                requireActivity()
            ) {
                // Retry opening analytics on connection restored
                this.openAppAnalytics()
            }
        }
    }

    /**
     * Handle logout button click
     */
    private fun onLogoutClick(view: View) {
        // Developer mode logs out at once and lands on PreviewSearchListActivity. Other users
        // first confirm, and the "no" action does nothing.
        val isDeveloperMode = DataStore.get("IS DEVELOPER MODE ENABLED", false) as Boolean
        if (isDeveloperMode) {
            this.logoutAndReset(true)
        } else {
            // Show confirmation dialog
            AppUtils.showTwoButtonDialog(
                requireActivity(),
                resources.getString(StringRes.logout_warning_message),
                resources.getString(StringRes.alert_positive_yes),
                resources.getString(StringRes.alert_negtive_no),
                { logoutAndReset(false) },
                {}
            )
        }
    }

    /**
     * Reset user session and clear data
     */
    private fun logoutAndReset(isDeveloperMode: Boolean) {
        // Steps run in order: the session and Intercom are cleared, then stored keys and globals,
        // then the cart, and navigation comes last. An exception at any step skips the rest,
        // including finish(), and is reported instead, leaving the user on this screen partly
        // reset.
        try {


            this.sessionViewModel!!.clearSession()
            val intercom = Intercom.client()
            intercom.setLauncherVisibility(Intercom.Visibility.GONE)
            intercom.logout()


            // AppConfig is reset along with the saved language so the next app loaded does not
            // inherit this app's settings.
            AppConfig.clearInstance()
            PrefStore.putString("selected_language", "")

            val dataStore = DataStore
            dataStore.put("APP ID", "")
            PrefStore.remove("APP_ID")

            PrefStore.putBoolean("sandbox_mode_enabled", false)
            PrefStore.putString("CustomerEmailPrefs", "")
            PrefStore.putString("CustomerPassword", "")
            dataStore.put("USER EMAIL", "")
            dataStore.put("USER ID", "")
            dataStore.put("USER PASSWORD", "")
            dataStore.put("dontshowagain", false)

            dataStore.put("HIDE PUSH NOTIFICATION TAB", false)

            dataStore.put("ALWAYS AUTHENTICATE ADMIN LOGIN", false)
            dataStore.put("APP VERSION", "11")

            dataStore.put("CHECKOUT_ID", AppConstants.EMPTY_STRING)
            dataStore.put("BLYNK_CHECKOUT_ID", AppConstants.EMPTY_STRING)

            LowCodeStyler.resetStyles()
            dataStore.put("GOOGLE SOCIAL LOGIN", false)
            dataStore.put("FACEBOOK SOCIAL LOGIN", false)
            dataStore.put("MULTI PASS ENABLE", false)
            dataStore.put("MULTI_PASS_ACCESS_TOKEN", AppConstants.EMPTY_STRING)
            dataStore.put(AppConstants.LIVE_VIDEO_CHANNEL_ID, AppConstants.EMPTY_STRING)


            dataStore.put("USER ACCESS TOKEN",  AppConstants.EMPTY_STRING)
            dataStore.put("USER ACCESS TOKEN EXPIRY", AppConstants.EMPTY_STRING)
            dataStore.put("LAST RETRY TOKEN TIME", 0L)

            dataStore.put("GEO LOCATION SWITCHED COUNTRY CODE", AppConstants.EMPTY_STRING)
            dataStore.put("GEO LOCATION SWITCHED SOURCE", AppConstants.EMPTY_STRING)

            dataStore.put("TOKEN_TEXT", AppConstants.EMPTY_STRING)
            dataStore.put("USER ACCESS TOKEN", AppConstants.EMPTY_STRING)
            dataStore.put("USER ACCESS TOKEN EXPIRY", AppConstants.EMPTY_STRING)
            dataStore.put("LAST RETRY TOKEN TIME", 0L)

            dataStore.put("NEW CUSTOMER ACCESS TOKEN", AppConstants.EMPTY_STRING)
            dataStore.put("REFRESH TOKEN TIME", 0L)
            dataStore.put("VERIFIER", AppConstants.EMPTY_STRING)
            dataStore.put("ACCESS TOKEN EXPIRY", AppConstants.EMPTY_STRING)
            dataStore.put("REFRESH TOKEN", AppConstants.EMPTY_STRING)

            dataStore.put("CONSENT_DIALOG_SHOWN", false)

            // Restores the default base URL, just as the dialog's reset button does, so a dynamic
            // URL entered in developer tools does not survive logout.
            AppConstants.MULTIPLE_GEO_LOCATION_ENABLED = false
            AppConstants.DYNAMIC_BASE_API_URL = ""
            AppConstants.BASE_API_URL = AppConstants.DEFAULT_BASE_API_URL

            AppConstants.setlocalMultipleGeoAppId(requireContext(), "")
            AppConstants.setlocalMultipleGeoDisplayName(requireContext(), "")

            // Cart and wishlist are cleared through appCache only when the database has an active
            // instance, and the helper is closed afterwards. UserSession is logged out only when a
            // current user exists.
            if (MyApplicationKt.database.activeInstance() != null) {
                CartRepository.clearCart(this.appCache)
                CartRepository.clearWishlist(this.appCache)

                if (UserSession.getCurrentUser() != null) {
                    UserSession.logoutUser()
                }

                appCache!!.close()
            }

            // The target screen depends on the flag passed in: developer mode goes to the search
            // list, and everything else goes to the preview screen.
            if (isDeveloperMode) {
                this.startActivity(
                    Intent(
                        this.requireActivity(),
                        PreviewSearchListActivity::class.java
                    )
                )
            } else {
                this.startActivity(
                    Intent(
                        this.requireActivity(),
                        PreviewActivityKt::class.java
                    )
                )
            }

            // Finishing the host activity after the transition stops Back from returning to the
            // logged-out profile.
            AppUtils.overrideSlideInLeft(this.requireActivity())
            this.requireActivity().finish()
        } catch (e: java.lang.Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
        }
    }

    /**
     * Handle Play Store button click
     */
    private fun onPlayStoreClick(view: View) {
        try {
            val dataStore = DataStore

            // Reads the raw preferences rather than DataStore.get. An empty link shows the
            // invalid-link toast. If opening the link throws, for example because no app can
            // handle it, the exception is reported and the same toast is shown.
            val playStoreLink = dataStore.prefs().getString("PLAY STORE LINK", "").toString()
            if (playStoreLink.isNotEmpty()) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(playStoreLink)))
            } else {
                ViewUtils.showToast(
                    this.requireContext(),
                    this.getString(StringRes.invalid_play_store_link)
                )
            }
        } catch (e: java.lang.Exception) {
            MyApplicationKt.reportException(e, true)
            ViewUtils.showToast(
                this.requireContext(),
                this.getString(StringRes.invalid_play_store_link)
            )
        }
    }

    /**
     * Handle live button click
     */
    private fun onLiveClick(view: View) {
        // The click handlers below only delegate, so each action's checks live in the method it
        // calls.
        this.openSplash()
    }

    /**
     * Handle analytics button click
     */
    private fun onAnalyticsClick(view: View) {
        this.openAppAnalytics()
    }

    /**
     * Handle Go Live button click
     */
    private fun onGoLiveClick(view: View) {
        this.goLive()
    }

    /**
     * Handle push notification button click
     */
    private fun onPushClick(view: View) {
        this.openPushNotifications()
    }

    /**
     * Load app information from intent
     */
    private fun loadAppFromIntent() {
        try {
            // Does nothing when the APP_ID extra is absent. On success, the first returned item is
            // stored in the companion app and fills the views; an empty or null list returns early
            // and leaves the views untouched. A retry dialog appears only when the error message
            // is exactly "NO INTERNET CONNECTION", and other errors are ignored.
            if (requireActivity().intent.hasExtra("APP_ID")) {
                val appId = requireActivity().intent.getStringExtra("APP_ID")

                this.profileViewModel().searchClients(
                    appId!!,
                    { apps: LiveData<List<AppItem>> ->
                        app = apps.value?.firstOrNull() ?: return@searchClients

                        binding.imgClientProfileStoreLogo.loadImage(app!!.logo, RequestOptions.circleCropTransform())
                        binding.tvAppName.text = app!!.name
                        binding.tvAppDesc.text = app!!.desc
                        binding.tvCustomerName.text = app!!.customer_name
                        binding.tvEmail.text = app!!.email
                        binding.tvWebsite.text = app!!.website
                        binding.tvAppId.text = appId

                        // Set only after a successful lookup, so AppConstants.APP_ID keeps its
                        // previous value if the search fails.
                        AppConstants.APP_ID = appId
                        this.profileViewModel().logClientDetails(app!!)
                    },
                    { throwable: Throwable ->
                        if (throwable.message == "NO INTERNET CONNECTION") {
                            AppUtils.showNoInternetDialog(
                                requireActivity()
                            ) {
                                this.loadAppFromIntent()
                            }
                        }
                    }
                )
            }
        } catch (e: java.lang.Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
        }
    }

    /**
     * Fetch store data from API and log a business metric
     */
    private fun fetchStoreData() {
        try {
            // Called at the start of every logged-in goLive attempt, before the permission check.
            // The response body is parsed as JSON and passed to ReviewParser, and then a
            // business-metric event is logged for the current APP_ID. Errors go to the empty
            // callback. The try block only covers setting up the call, not the callbacks.
            profileViewModel().fetchClient(
                AppConstants.APP_ID,
                { responseBody: ResponseBody ->
                    ReviewParser.parse(
                        JSONObject(responseBody.string()),
                        this.context
                    )
                    val eventData = JSONObject()
                    AnalyticsTracker.setAppId(AppConstants.APP_ID)
                    eventData.put(MetricsEvents.eventTypeKey(), MetricsEvents.eventTypeValue())
                    eventData.put(MetricsEvents.eventNameKey(), MetricsEvents.eventNameValue())
                    EngineeringMetrics.logEvent(
                        EventCategory.BLYNK.value,
                        eventData,
                        LogLevel.INFO,
                        TrackerType.BUSINESS_METRICS
                    )
                },
                { }
            )
        } catch (e: java.lang.Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
        }
    }

    /**
     * Check if email is an internal email
     */
    private fun isInternalEmail(email: String): Boolean = email.endsWith("@company.example")

    /**
     * Navigate to push notifications screen
     */
    private fun openPushNotifications() {
        // Developer mode always shows the disabled toast. Otherwise the screen opens only when
        // isLoggedIn is true, and a false result shows the no-internet dialog, whose retry calls
        // this method again.
        if (DataStore.get("IS DEVELOPER MODE ENABLED", false) as Boolean) {
            Toast.makeText(
                this.requireContext(),
                this.getString(StringRes.str_push_notification_disabled),
                Toast.LENGTH_LONG
            ).show()
        } else {
            if (MyApplicationKt.isLoggedIn()) {
                this.requireActivity().startActivity(
                    Intent(
                        this.requireActivity(),
                        PushNotificationActivity::class.java
                    )
                )
                AppUtils.overrideSlideInRight(this.requireActivity())
            } else {
                AppUtils.showNoInternetDialog(
                    this.requireActivity()
                ) { this.openPushNotifications() }
            }
        }
    }

    /**
     * Show edit URL dialog
     */
    private fun showDynamicUrlDialog() {
        try {
            // Builds the dialog from DynamicUrlDialogBinding, starting the input with the current
            // base URL. The dialog cannot be cancelled by tapping outside, so it closes only
            // through submit, reset, close or an environment choice.
            val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val inflatedView = DynamicUrlDialogBinding.inflate(inflater)

            val dialogBuilder = AlertDialog.Builder(this.requireContext())
            val customFont = ResourcesCompat.getFont(this.requireContext(), FontRes.play)
            inflatedView.tvDynamicAlertTitle.typeface = customFont

            val submitButton: CardView = inflatedView.llDynamicAlertSubmit
            val resetButton: AppCompatImageView = inflatedView.ivDynamicAlertReset
            val closeButton: View = inflatedView.ivDynamicAlertClose
            val dynamicUrlInput: CustomTextInputEditText = inflatedView.tiEtDynamicUrl
            val chuckerSwitch: SwitchCompat = inflatedView.chuckerSwitch

            dynamicUrlInput.setText(AppConstants.BASE_API_URL)

            dialogBuilder.setView(inflatedView.root)
            dialogBuilder.setCancelable(false)

            val alertDialog = dialogBuilder.create()
            // The environment list gets the dialog and submit button because picking a preset
            // applies its URL and closes the dialog at once.
            this.setupEnvironmentList(inflatedView, alertDialog, submitButton, resetButton)

            //dialog show
            alertDialog.show()

            // Reset after show() succeeds. If building the dialog throws first, the count is not
            // reset here.
            devModeTapCount = 0
            submitButton.setOnClickListener { v ->
                onApplyUrlClick(dynamicUrlInput, this, alertDialog, v)
            }

            chuckerSwitch.text = this.getString(StringRes.enable_chucker_text)
            // The switch state is set before its listener is attached, so loading the stored value
            // does not write it back.
            chuckerSwitch.isChecked = DataStore.get("CHUCKER ENABLED", false) == true


            chuckerSwitch.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
                this.onChuckerToggled(buttonView, isChecked)
            }

            closeButton.setOnClickListener { v -> dismissDialog(alertDialog, v) }

            resetButton.setOnClickListener { v ->
                onResetUrlClick(this, alertDialog, v)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handle Chucker toggle change
     */
    private fun onChuckerToggled(buttonView: CompoundButton?, isChecked: Boolean) {
        // Only stores the flag. Whatever the flag controls happens elsewhere.
        DataStore.put("CHUCKER ENABLED", isChecked)
    }

    /**
     * Dismiss the dynamic URL dialog
     */
    private fun dismissDialog(alertDialog: AlertDialog, v: View?) = alertDialog.cancel()

    /**
     * Reset the dynamic URL to default on reset button click
     */
    private fun onResetUrlClick(
        clientProfileFragment: ClientProfileFragmentKt,
        alertDialog: AlertDialog,
        v: View?
    ) {
        // Clears the dynamic URL and restores the default base URL globally, so later API calls
        // use the default, and then closes the dialog.
        AppConstants.DYNAMIC_BASE_API_URL = ""
        AppConstants.BASE_API_URL = AppConstants.DEFAULT_BASE_API_URL

        ViewUtils.showToast(
            clientProfileFragment.requireContext(),
            clientProfileFragment.resources.getString(StringRes.dynamic_url_reset_msg)
        )
        alertDialog.cancel()
    }

    /**
     * Apply the dynamic URL on submit button click
     */
    private fun onApplyUrlClick(
        dynamicUrlInput: CustomTextInputEditText,
        clientProfileFragment: ClientProfileFragmentKt,
        alertDialog: AlertDialog,
        v: View?
    ) {
        val enteredUrl = dynamicUrlInput.text.toString()

        if (enteredUrl.isNotEmpty() && (enteredUrl.startsWith("http://", true) || enteredUrl.startsWith(
                "https://",
                true
            ))
        ) {
            AppConstants.DYNAMIC_BASE_API_URL = enteredUrl
            AppConstants.BASE_API_URL = AppConstants.DYNAMIC_BASE_API_URL

            ViewUtils.showToast(
                clientProfileFragment.requireContext(),
                clientProfileFragment.resources.getString(StringRes.dynamic_url_changed_msg) + " " + AppConstants.DYNAMIC_BASE_API_URL
            )
            alertDialog.cancel()
        } else {
            ViewUtils.showToast(
                clientProfileFragment.requireContext(),
                clientProfileFragment.resources.getString(StringRes.dynamic_url_invalid_msg)
            )
        }
    }

    private fun setupEnvironmentList(
        inflatedView: DynamicUrlDialogBinding,
        alertDialog: AlertDialog,
        submitButton: CardView,
        resetButton: AppCompatImageView
    ) {
        // Three preset environments plus OTHER, which has an empty URL and lets the user type a
        // URL by hand.
        val environments = arrayOf(
            EnvironmentOption("Dev1", "https://apis-dev-1.devapi.example"),
            EnvironmentOption("Dev2", "https://apis-dev-2.devapi.example"),
            EnvironmentOption("Dev3", "https://apis-dev-3.devapi.example"),
            EnvironmentOption(AppConstants.OTHER, AppConstants.EMPTY_STRING)
        )

        val list = environments.toList()

        // Create adapter; selecting an environment fills in its URL, "other" lets the user type one
        val adapter = EnvironmentAdapter(list) { env: EnvironmentOption ->
            val dynamicUrlInput = inflatedView.tiEtDynamicUrl
            // Choosing OTHER clears and focuses the input for manual entry. Any preset fills in
            // its URL and goes straight through onApplyUrlClick, which validates it, applies it
            // and closes the dialog.
            if (env.name.contains(AppConstants.OTHER)) {
                dynamicUrlInput.text = null
                dynamicUrlInput.requestFocus()
                dynamicUrlInput.isEnabled = true
                dynamicUrlInput.isFocusable = true
            } else {
                dynamicUrlInput.setText(env.url)
                dynamicUrlInput.clearFocus()
                onApplyUrlClick(dynamicUrlInput, this, alertDialog, submitButton)
            }
        }

        // Setup RecyclerView
        inflatedView.rvEnvironments.adapter = adapter
        // A horizontal layout so the environment options appear side by side in one row.
        inflatedView.rvEnvironments.layoutManager = LinearLayoutManager(
            inflatedView.rvEnvironments.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
    }

    /**
     * Shared by every instance for the life of the process. loadAppFromIntent overwrites it on
     * each successful lookup, and it keeps the last app after this fragment is destroyed.
     */
    companion object {
        // Static variable to store app information globally
        var app: AppItem? = null
    }

    /**
    * Checks if the specified permission is granted.
    */
    private fun hasPermission(permission: String): Boolean = try {
        // If the check throws, the exception is reported and the permission is treated as granted,
        // which lets goLive proceed.
        ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED
    }catch (e: java.lang.Exception){
        MyApplicationKt.reportException(e, true)
        e.printStackTrace()
        true
    }

    /**
     * Show force update dialog
     */
    private fun showUpdateDialog(alertTitle: String?, alertMessage: String?, playStoreLink: String?) {
        // Use backend values if provided, otherwise use default values
        val title = alertTitle ?: this.resources.getString(StringRes.str_shopifySdk_appUpdate_title)
        // Backend title and message take priority over resource defaults. Confirming opens the
        // given link only when it is non-empty; otherwise the dialog simply closes.
        val message = alertMessage ?: this.resources.getString(StringRes.str_shopifySdk_appUpdate_desc)

        // Show alert dialog using app utils
        AppUtils.showAlertDialog(
            this.requireActivity(),
            title,
            message,
            this.resources.getString(StringRes.ok_button_title),
            false
        ) {
            // Open the store page provided by the backend
            if (!playStoreLink.isNullOrEmpty()) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(playStoreLink)))
            }
        }
    }

    /**
     * Handles the "Go Live" click action.
     */

    private fun goLive() {
        // When isLoggedIn is true, store data is fetched, and then the broadcast starts with the
        // Intercom launcher hidden if both live permissions are held. Otherwise permissions are
        // requested, and a grant re-enters here through handlePermissionResult. When isLoggedIn is
        // false, the no-internet dialog's retry calls this method again.
        try {
            if (MyApplicationKt.isLoggedIn()) {
                this.fetchStoreData()

                if (this.hasPermission(this.livePermissions[0]) && this.hasPermission(this.livePermissions[1])) {
                    val intercom = Intercom.client()
                    intercom.setLauncherVisibility(Intercom.Visibility.GONE)

                    requireActivity().startActivity(
                        Intent(requireActivity(), BlynkAgoraLiveBroadcastActivity::class.java)
                    )

                    AppUtils.overrideSlideInRight(requireActivity())
                } else {
                    this.requestLivePermissions()
                }
            } else {
                AppUtils.showNoInternetDialog(
                    requireActivity()
                ) { this.goLive() }
            }
        } catch (e: java.lang.Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
        }
    }

    /**
     * Open splash screen with the stored app ID
     */
    private fun openSplash() {
        // Recomputes APP_ID just as setupScreen does and registers it with AnalyticsTracker. The
        // splash screen then gets preview set to false and that APP_ID as extras. A false
        // isLoggedIn shows the retry dialog instead.
        if (MyApplicationKt.isLoggedIn()) {
            try {
                if (AppConstants.getlocalMultipleGeoAppId(requireContext()).isEmpty()) {
                    AppConstants.APP_ID = DataStore.get("APP ID", "").toString()
                } else {
                    AppConstants.APP_ID = AppConstants.getlocalMultipleGeoAppId(requireContext())
                }
                AnalyticsTracker.setAppId(AppConstants.APP_ID)
                val intercom = Intercom.client()
                intercom.setLauncherVisibility(Intercom.Visibility.GONE)

                this.startActivity(
                    Intent(
                        this.requireContext(),
                        SplashActivityKt::class.java
                    )
                        .putExtra("preview", false)
                        .putExtra("APP_ID", AppConstants.APP_ID)
                )

                AppUtils.overrideSlideInRight(this.requireActivity())
            } catch (e: java.lang.Exception) {
                MyApplicationKt.reportException(e, true)
                e.printStackTrace()
            }
        } else {
            AppUtils.showNoInternetDialog(
                this.requireActivity()
            ) { this.openSplash() }
        }
    }
}
