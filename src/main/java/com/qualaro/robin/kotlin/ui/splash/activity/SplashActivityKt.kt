/*
 * Runs the launch screen: it reads the launch intent (data URI, notification extras, source),
 * fetches the store configuration, and then routes to the preview tools, onboarding, a store
 * switcher, a deep link, a notification target or the home screen. Store data flows from
 * fetchStoreData into handleSplashData, which checks store status, forced update, age, locked
 * routes and geo selection, and then hands off to continueLaunch, which signs the customer in
 * where configured. Navigation is gated by shared flags: the splash timer sets delayElapsed,
 * continueLaunch sets isResumed, and navigated makes proceedToNextScreen act at most once, so
 * whichever of the timer and the launch checks finishes last triggers the move. An embedded
 * WebView store switcher reports back through WebBridge, which saves the chosen geo and calls
 * fetchStoreData again.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

import analytics.AnalyticsManager
import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import com.clevertap.android.sdk.CleverTapAPI
import com.facebook.applinks.AppLinkData
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.picasso.Callback
import com.qualaro.engineeringmetrics.EngineeringMetrics
import com.qualaro.engineeringmetrics.SessionMetrics
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.NavigationTarget
import com.qualaro.model.UserSession
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.ui.clientprofile.activity.ClientProfileActivityKt
import com.qualaro.robin.kotlin.ui.multiplegeo.activity.GeoLocationActivity
import com.qualaro.robin.kotlin.ui.onboardingpage.activity.OnBoardingActivity
import com.qualaro.robin.kotlin.ui.prelandingpage.activity.PreLandingActivity
import com.qualaro.robin.kotlin.ui.preview.activity.PreviewActivityKt
import com.qualaro.utils.CartActions
import com.qualaro.utils.CommonUtils
import com.qualaro.utils.EventTracker
import com.qualaro.utils.GrowlyticsHelper
import com.qualaro.utils.ImageLoader
import com.qualaro.utils.LanguageUtils
import com.qualaro.utils.ViewUtils
import com.qualaro.widget.gridview.WishlistIconHelper
import databinding.SplashBinding
import dialog.AlertDialogHelper
import events.PushEventRepository
import events.PushEventRequest
import factory.AuthTokenViewModelFactory
import factory.CustomerAccountViewModelFactory
import factory.HomePageViewModelFactory
import factory.SplashViewModelFactory
import app.helpers.AppLogger
import app.helpers.AppUtils
import helper.LaunchType
import helper.Timings
import io.branch.referral.Branch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listener.DialogCancelListener
import location.LocationHelper
import lockedroute.LockedRouteHelper
import logging.EventCategory
import logging.LogLevel
import logging.RequestType
import metrics.MetricType
import metrics.TrackerType
import org.json.JSONArray
import org.json.JSONObject
import app.helpers.ProductFields
import popup.AgeVerificationPopup
import popup.PopupState
import postlogin.PostLoginTasks
import registration.DeviceRegistrationCallback
import request.LoginRequest
import res.Drawables
import res.StringRes
import res.Styles
import storage.DatabaseHelper
import storage.RecentlyViewedStore
import storage.SharedPrefs
import translations.CommonKeys
import translations.StoreStatusKeys
import app.viewmodel.AuthTokenViewModel
import app.viewmodel.CustomerAccountViewModel
import app.viewmodel.HomePageViewModel
import app.viewmodel.SplashViewModel
import java.io.IOException
import java.net.URI
import java.net.URISyntaxException
import java.sql.Timestamp
import java.util.Date

class SplashActivityKt : AppCompatActivity(), LifecycleObserver {

    /**
     * Set in onCreate only when the intent carries a notification name and no data URI; together
     * with notificationType it decides whether proceedToNextScreen opens a notification target.
     */
    private var fromNotification = false
    private var notificationName: String? = null
    private var notificationType: String? = null
    private var notificationValue: String? = null
    private var urlExtra: String? = null
    /**
     * Set to true by continueLaunch once the launch checks pass, not by onResume; onDelayedStart
     * and the Branch listener navigate only after it is true.
     */
    private var isResumed: Boolean = false
    /**
     * True once the splash delay has run, or at once when no delay is configured;
     * proceedToNextScreen returns without acting until it is set.
     */
    private var delayElapsed: Boolean = false
    /**
     * Set on the first real entry into proceedToNextScreen and never cleared, so later calls from
     * timers, login callbacks, token refreshes or retries return early.
     */
    private var navigated: Boolean = false
    private var deepLinkTitle: String = ""
    /**
     * Filled from the intent's data URI, a Facebook deferred app link or Branch referring params;
     * proceedToNextScreen opens it, or routes Branch hosts through HomeActivity.
     */
    private var deepLinkUri: URI? = null
    private var sortParam: String? = null
    private var dataUri: Uri? = null
    lateinit var binding: SplashBinding
    private lateinit var referrerClient: com.android.installreferrer.api.InstallReferrerClient
    private val installReferrerPrefKey = "checkedInstallReferrer"
    private var recentlyViewedStore: DatabaseHelper? = null
    private var facebookLinkUri: URI? = null
    private var htmlValue: String = ""
    private var showGeoSwitcher: Boolean = false

    /**
     * Sent with the store data request; decideLaunchFlow picks PUSH, DEEPLINK or DIRECT before
     * fetchStoreData reads it.
     */
    private var launchType: String = LaunchType.DIRECT.toString()
    /**
     * True when the stored geo validity time has passed; it lets handleSplashData clear the saved
     * geo app id and show the web switcher again.
     */
    private var geoUpdate = true
    /**
     * Location JSON from LocationHelper, starting empty; it is passed to the switcher page through
     * window.onPageLoaded whenever a fix arrives or the page finishes loading.
     */
    private var geoJson: JSONObject = JSONObject()

    /**
     * From the intent's "source" extra; "home" makes decideLaunchFlow show the switcher page
     * instead of fetching store data and keeps handleSplashData from reopening it; WebBridge
     * clears it after a selection.
     */
    private var source: String = ""

    /**
     * Keeps handleSplashData from showing the switcher page a second time when it runs again, for
     * example after the language refetch.
     */
    private var geoWebViewShown: Boolean = false
    /**
     * Set when the extras carry provider "FCM"; it makes the launch type PUSH even when
     * fromNotification is false.
     */
    private var openedFromFcm = false

    /**
     * Created on first use; ViewModelProvider returns the same instance for this activity across
     * configuration changes, and WebBridge reaches it through the activity.
     */
    private val mainViewModel: SplashViewModel by lazy {
        ViewModelProvider(this, SplashViewModelFactory(this)).get(SplashViewModel::class.java)
    }

    private val storefrontViewModel: AuthTokenViewModel by lazy {
        androidx.lifecycle.ViewModelProvider(
            this,
            AuthTokenViewModelFactory(this)
        ).get(AuthTokenViewModel::class.java)
    }

    private val storeViewModel: HomePageViewModel by lazy {
        androidx.lifecycle.ViewModelProvider(
            this,
            HomePageViewModelFactory()
        ).get(HomePageViewModel::class.java)
    }

    private val accountViewModel: CustomerAccountViewModel by lazy {
        androidx.lifecycle.ViewModelProvider(
            this,
            CustomerAccountViewModelFactory(this)
        ).get(CustomerAccountViewModel::class.java)
    }

    /**
     * Registered in a property initializer because registerForActivityResult must run before the
     * activity is started; on a grant it fetches the location and pushes it to the switcher page.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                LocationHelper().fetchLocation(this) { locatedJson ->
                    geoJson = locatedJson
                    // Location callbacks may arrive off the main thread, and WebView calls must
                    // run on its UI thread, hence the post.
                    Handler(Looper.getMainLooper()).post {
                        binding.wvMultiGeo.evaluateJavascript("window.onPageLoaded(${geoJson})", null)
                    }
                }
            } else {
                // A denial only shows a toast; the switcher page keeps the empty or earlier
                // geoJson.
                Toast.makeText(this, "Location permission denied", Toast.LENGTH_SHORT).show()
            }
        }

    companion object {
        /**
         * Process-wide copy of the last launch data URI as a string, written in onCreate whenever
         * the intent has data.
         */
        var launchUri: String = ""

        /** The review sources after whose reviews the product page opens the review form. */
        val sources: MutableList<String> = mutableListOf()
    }

    /**
     * JavaScript bridge exposed to the switcher page as "AndroidInterface"; the page calls
     * callbackHandler with its selection and requestLocation when it wants a position, and answers
     * go back through window.onPageLoaded.
     */
    class WebBridge(
        val context: Context,
        val activity: SplashActivityKt,
        val binding: SplashBinding,
        var json: JSONObject,
        private val permissionLauncher: ActivityResultLauncher<String>
    ) {
        /**
         * Runs on the WebView's bridge thread, not the main thread; any malformed JSON or missing
         * field that throws ends in the catch below, and no geo is applied.
         */
        @JavascriptInterface
        fun callbackHandler(jsonString: String) {
            try {
                val jsonObject = JSONObject(jsonString)
                // optString returns the fallback "" when a key is absent, so a payload without
                // "domain" still reaches resolveStoreByDomain with an empty domain.
                var domain = jsonObject.optString("domain", "")
                var country = jsonObject.optString("location", "")
                var market = jsonObject.optString("markets", "")

                // The language array is saved whole as its JSON text for later screens to read.
                if (jsonObject.has("language")) {
                    val jsonArray: JSONArray = jsonObject.getJSONArray("language")
                    DataStore.put("language_list", jsonArray.toString())
                }

                // Country and zip code come from the nested "input" object, while the market and
                // country name come from the top-level "markets" and "location" keys.
                if (jsonObject.has("input")) {
                    val jsonArray: JSONObject = jsonObject.getJSONObject("input")
                    var selectedCountry: String? = jsonArray.optString("country")
                    var zipCode: String? = jsonArray.optString("zipcode")

                    DataStore.put("GEO LOCATION SWITCHED COUNTRY CODE", selectedCountry ?: "")
                    DataStore.put("GEO LOCATION MARKET COUNTRY CODE", market ?: "")
                    DataStore.put("GEO LOCATION SWITCHED ZIP CODE", zipCode ?: "")
                    DataStore.put("GEO LOCATION SWITCHED COUNTRY", country ?: "")
                }

                // 24 × 60 × 60 × 1000 = 86,400,000 ms, so the selection stays valid for one day;
                // isGeoValidityExpired compares against this stored time.
                val geoValidUntilTime =
                    System.currentTimeMillis() + 24L * 60 * 60 * 1000
                DataStore.put(
                    "MULTI GEO NEXT VALID TIME",
                    geoValidUntilTime
                )

                // On success the resolved app id becomes the current store, is saved as the local
                // geo app id, and is stored under the key that fetchStoreData reads as the store
                // id when the web switcher is on; then the store data is fetched again.
                var splashViewModel: SplashViewModel = activity.mainViewModel
                splashViewModel.resolveStoreByDomain(domain, { geo ->

                    AppConstants.APP_ID = geo.appId
                    AppConstants.setlocalMultipleGeoAppId(context, AppConstants.APP_ID)
                    DataStore.put("WEB VIEW GEO LOCATION SWITCHED COUNTRY CODE", "${(geo.appId)}")
                    activity.fetchStoreData()
                }, { _ ->
                    Toast.makeText(
                        context,
                        "Invalid app id, please try again",
                        Toast.LENGTH_SHORT
                    ).show()
                })
                // Cleared so later checks in handleSplashData treat this launch as not coming from
                // "home".
                activity.source = ""
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
            }
        }

        @JavascriptInterface
        fun requestLocation() {
            // With permission the location is fetched and pushed to the page right away; without
            // it the system dialog opens and permissionLauncher's callback does the push after a
            // grant.
            val hasPermission = AppUtils.hasLocationPermission(context)

            if (hasPermission) {
                val locationManager =
                    context.getSystemService(
                        Context.LOCATION_SERVICE
                    ) as LocationManager
                LocationHelper().fetchLocation(context) { locatedJson ->
                    json = locatedJson
                    android.os.Handler(android.os.Looper.getMainLooper()).post {
                        binding.wvMultiGeo.evaluateJavascript(
                            "window.onPageLoaded(${json})", null
                        )
                    }
                }
            } else {
                permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
    }

    /**
     * Sets up the splash UI and starts the loading timer, which onDestroy stops, then reads the
     * intent into fields in a fixed order: source, data URI, url, notification extras and TTL.
     * Only then does it call decideLaunchFlow, which reads those fields to pick the launch type
     * and the next step.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        EngineeringMetrics.startTimer(
            EventCategory.SPLASH,
            MetricType.LOADING_TIME.value
        )
        // A country picked in an earlier switcher session takes precedence; only when none is
        // stored is the market country fetched from the server.
        val marketCountryNameNew = DataStore.get("GEO LOCATION SWITCHED COUNTRY CODE", AppConstants.EMPTY_STRING).toString()

        if (marketCountryNameNew.isNotEmpty()) {
            AppConfig.marketCountry = marketCountryNameNew
        } else {
            mainViewModel.fetchMarketCountry({}, {})
        }

        source = intent?.getStringExtra("source") ?: ""

        // Any app may start this screen, so the switcher page shown for source home is always the store's own.
        htmlValue = if (intent?.getStringExtra("htmlValue").isNullOrEmpty()) "" else AppConfig.splashWebViewJson.optString("html", "")

        try {
                // Logs which market country is in effect and where it came from, only when Shopify
                // Markets is on; a logging failure is caught so launch continues.
                if (AppConfig.shopifyMarketsEnabled) {
                    val selected_country = DataStore.get("GEO LOCATION SWITCHED SOURCE", AppConstants.EMPTY_STRING).toString()
                    val marketObj = org.json.JSONObject().apply {
                        put("marketCountryCode", AppConfig.marketCountry)
                        put("selectedCountryFromMultiGeo", marketCountryNameNew)
                        put("source", selected_country)
                    }
                    AppLogger.logEvent(
                        EventCategory.SPLASH.value,
                        "marketCountry",
                        marketObj,
                        LogLevel.INFO,
                        TrackerType.PERFORMANCE_METRICS
                    )
                }
        }catch (e: Exception) {
            e.printStackTrace()
        }

        lifecycle.addObserver(this)
        initBackgroundImage()
        AppUtils.setCurrentActivity(this)

        // Kept in a field for saveRecentlyViewed, which prunes old entries after the store data
        // arrives.
        recentlyViewedStore = DatabaseHelper(this)
        dataUri = intent.data

        // Starts the location fetch early so geoJson is ready when the switcher page loads;
        // without permission the request dialog opens now.
        if (AppConfig.webViewStoreSwitcherEnabled &&
            AppUtils.hasLocationPermission(this)
        ) {
            LocationHelper().fetchLocation(this) {locatedJson ->
                geoJson = locatedJson
            }
        } else if (AppConfig.webViewStoreSwitcherEnabled) {
            permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }

        // A deferred Facebook link is used only when the launch had no data URI, and
        // proceedToNextScreen still waits for delayElapsed before acting on it.
        if (AppConstants.FACEBOOK_SDK_ENABLED) {
            AppLinkData.fetchDeferredAppLinkData(this) { appLinkData ->
                if (dataUri == null && appLinkData != null) {
                    try {
                        facebookLinkUri = URI(appLinkData.targetUri.toString())
                        deepLinkUri = URI(appLinkData.targetUri.toString())

                        runOnUiThread { proceedToNextScreen() }
                    } catch (e1: URISyntaxException) {
                        MyApplicationKt.recordException(e1, true)
                        e1.printStackTrace()
                    }
                }
            }
        }

        val intent = intent

        if (intent.hasExtra("url"))
            urlExtra = intent.getStringExtra("url")
        try {

            notificationName = intent.getStringExtra("name")
            notificationType = intent.getStringExtra("type")
            notificationValue = intent.getStringExtra("value")

            if (intent.hasExtra("sortParam"))
                sortParam = intent.getStringExtra("sortParam")

            // The TTL is read as epoch milliseconds; a non-numeric value throws
            // NumberFormatException, caught below, leaving the notification fields as read.
            val ttl = intent.getStringExtra("ttl")

            // Example: ttl "1000" is long past, so the notification falls back to Home with type
            // "none", and proceedToNextScreen then opens HomeActivity instead of the target.
            if (ttl != null && ttl.toLong() < Date().time) {
                notificationName = "Home"
                notificationType = "none"
                notificationValue = "none"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A data URI wins over notification extras; when both are present, the launch is treated
        // as a deep link and fromNotification stays false.
        if (dataUri != null) {
            launchUri = dataUri.toString()
            deepLinkUri = null
            try {
                deepLinkUri = URI(launchUri)
            } catch (e1: URISyntaxException) {
                MyApplicationKt.recordException(e1, true)
                e1.printStackTrace()
            }
        } else if (notificationName != null) {
            deepLinkUri = null
            try {
                fromNotification = true
                val campaignId = intent?.getStringExtra("campaignId")

                // The campaign click is reported only when the intent names a campaign.
                campaignId?.let { handleNotificationCampaign(it) }
            } catch (e1: Exception) {
                MyApplicationKt.recordException(e1, true)
                e1.printStackTrace()
            }
        }

        // Runs before the developer-mode flag is copied into DataStore below; in preview mode
        // openEntryScreen reads that flag, which works because it is posted with a delay and so
        // runs after onCreate returns.
        decideLaunchFlow()

        AppConfig.developerModeEnabled = SharedPrefs.fetchFlag("developer_mode_enabled")
        DataStore.put(
            "IS DEVELOPER MODE ENABLED",
            SharedPrefs.fetchFlag("developer_mode_enabled")
        )

        if (AppConstants.HAS_PREVIEW_MODE_ENABLED.not()) {
            ViewUtils.setupActivity(this)
        }
    }

    /**
     * Chooses between the preview entry flow and the normal store flow, arms the splash delay,
     * fixes the launch type, and either fetches store data or shows the switcher page passed in
     * the intent. It also creates the app database and computes the image width used by product
     * grids.
     */
    private fun decideLaunchFlow() {
        // A missing "preview" extra counts as true, so in a preview build every launch not from
        // "home" goes to openEntryScreen unless the extra is explicitly false.
        val isPreview = intent?.getBooleanExtra("preview", true) ?: true

        if ((source.equals("home").not() && AppConstants.HAS_PREVIEW_MODE_ENABLED && isPreview)) {
            android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(
                { openEntryScreen() },
                Timings.Splash.delayMillis()
            )
            return
        } else {
            try {
                val bundle = intent.extras

                bundle?.let {
                    val provider = bundle.getString("provider")

                    // Only the provider value "FCM" marks a push launch; an exception reading the
                    // extras resets the flag to false.
                    when (provider) {
                        "FCM" -> openedFromFcm = true
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                openedFromFcm = false
            }
        }

        // When the view model says to wait for the splash images, the delay timer starts only
        // after they report loaded; with SPLASH_LOADING_TIME of zero or less there is no wait and
        // navigation may happen as soon as continueLaunch runs.
        if (mainViewModel.shouldAwaitSplash()) {
            mainViewModel.getSplashLoaded().observe(this) {
                scheduleDelayedStart()
            }
        } else if (AppConstants.SPLASH_LOADING_TIME.toInt() > 0) {
            scheduleDelayedStart()
        } else {
            delayElapsed = true
        }

        if (showGeoSwitcher) {
            if (AppConstants.getlocalMultipleGeoAppId(this).isNullOrEmpty().not()) {
                AppConstants.APP_ID = AppConstants.getlocalMultipleGeoAppId(this)
            }
        }

        // Checked in order, so an FCM or notification launch reports PUSH even if a deep link URI
        // is also set.
        launchType = when {
            openedFromFcm -> LaunchType.PUSH.toString()
            fromNotification -> LaunchType.PUSH.toString()
            deepLinkUri != null -> LaunchType.DEEPLINK.toString()
            else -> LaunchType.DIRECT.toString()
        }

        geoUpdate = isGeoValidityExpired()

        // Only these two pairings act: a normal launch with no page fetches store data, and a
        // "home" launch with a page shows only the switcher. Any other combination does neither
        // here.
        if (source != "home" && htmlValue.isEmpty()) {
            fetchStoreData()
        } else if (source == "home" && htmlValue.isNotEmpty()) {
            binding.parentLayout.visibility = View.INVISIBLE
            binding.wvMultiGeo.visibility = View.VISIBLE
            showGeoWebView(htmlValue)
        }

        try {
            // Creates or opens the bundled database on the application object; an IOException is
            // recorded and launch continues.
            MyApplicationKt.getInstance().databaseHelper = DatabaseHelper(this)

            val home = MyApplicationKt.getInstance().databaseHelper

            home!!.createDatabase()
        } catch (e: IOException) {
            MyApplicationKt.recordException(e, true)
            e.printStackTrace()
        }

        try {
            // Half the screen width in pixels; for example, 1080 px gives 540.0, which is shared
            // with the wishlist icon helper.
            AppConfig.IMAGE_WIDTH = resources.displayMetrics.widthPixels / 2.0f

            WishlistIconHelper.itemWidth =
                AppConfig.IMAGE_WIDTH
        } catch (e: Exception) {
            MyApplicationKt.recordException(e, true)
            e.printStackTrace()
        }
    }

    /**
     * Requests the store configuration and times both the request and the parsing. Success goes to
     * handleSplashData, a server failure with a translation key shows a retry dialog, no
     * connection shows a dialog that retries, and any other error shows the invalid store message
     * and finishes.
     */
    private fun fetchStoreData() {

        EngineeringMetrics.startTimer(
            EventCategory.SPLASH,
            RequestType.STORE_DATA.value + MetricType.RESPONSE_TIME.value
        )

        // With the web switcher on, the store id is the app id that WebBridge saved after a
        // selection, not the built-in APP_ID.
        val storeId = if (AppConfig.webViewStoreSwitcherEnabled) {
            DataStore.get("WEB VIEW GEO LOCATION SWITCHED COUNTRY CODE", AppConstants.EMPTY_STRING).toString()
        } else {
            AppConstants.APP_ID
        }

        val launchType = launchType
        // A launch from a notification carries the notification's campaign id.
        val notificationCampaignId = intent?.getStringExtra("campaignId") ?: AppConstants.getNotificationCampaignId(this)

        storeViewModel.loadStoreData(storeId!!, launchType, notificationCampaignId, { data ->

            val response = JSONObject(data.string())
            EngineeringMetrics.startTimer(
                EventCategory.SPLASH,
                RequestType.STORE_DATA.value + MetricType.PARSING_TIME.value
            )

            // A failure body with a translationKey is shown to the user; a failure without one
            // falls through to handleSplashData, where parsing decides the outcome.
            if (response.optString("status", AppConstants.EMPTY_STRING) == "failure" &&
                response.has("translationKey")
            ) {

                // The dialog waits for translations to load so the message can be localized, with
                // the server's message as the fallback.
                storeViewModel.getTranslations().observe(this) {
                    showRetryDialog(
                        LanguageUtils.getTranslation(
                            response.optString("translationKey"),
                            response.optString("message")
                        )
                    )
                }
            } else {
                // Both timers stop only after handleSplashData returns, so the measured times
                // include all the launch checks run inside it.
                handleSplashData(response)

                EngineeringMetrics.stopTimer(
                    EventCategory.SPLASH,
                    RequestType.STORE_DATA.value + MetricType.RESPONSE_TIME.value
                )

                EngineeringMetrics.stopTimer(
                    EventCategory.SPLASH,
                    RequestType.STORE_DATA.value + MetricType.PARSING_TIME.value
                )
                // The placeholder fetch and the install referrer check run only after a usable
                // store response.
                loadPlaceholderImage()

                registerInstallReferrer()
            }
        }, { e ->

            AppLogger.logError(
                EventCategory.SPLASH.value,
                RequestType.STORE_DATA.value,
                e
            )

            // The no-internet dialog's action calls fetchStoreData again, so a user can retry
            // until the connection returns.
            if (e.message == "NO INTERNET CONNECTION") {
                AppUtils.showNoInternetDialog(this) {
                    fetchStoreData()
                }
            } else {
                showInvalidStoreIdError()
            }
        })

    }

    /**
     * Reports a push notification click for the in-house push service only; when it is off,
     * nothing is sent. A stored flag that is not a Boolean throws at the cast, and the exception
     * is swallowed.
     */
    private fun handleNotificationCampaign(eventValue: String) {
        try {
            val deviceId = DataStore.get("FCM DEVICE ID", "")
            val isInHouseEnabled = DataStore.get("IN HOUSE ENABLED", false) as Boolean

            if (isInHouseEnabled) {
                AppConstants.PUSH_SOURCE = "pushNotification"

                // With a device id the click is logged and also posted to the push event service
                // on an IO coroutine; with an empty id it is logged with that empty id and passed
                // to the cart action tracker instead.
                if (deviceId.toString().length > 0) {
                    val rawEvent = PushEventRequest(
                        "PUSH_NOTIFICATION_CLICKED",
                        eventValue,
                        AppConstants.APP_ID,
                        deviceId.toString()
                    )

                    sendPushClickEvent(eventValue, deviceId.toString())
                    CoroutineScope(Dispatchers.IO).launch {
                        PushEventRepository().sendEvent(rawEvent)
                    }
                } else {
                    sendPushClickEvent(eventValue, deviceId.toString())
                    CartActions.trackPushClick(eventValue)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Waits the configured splash delay on the main looper before letting navigation happen.
     */
    private fun scheduleDelayedStart() {
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(
            { onDelayedStart() },
            Timings.Splash.delayMillis()
        )
    }

    /**
     * If the launch checks finished first (isResumed), the delay's end triggers navigation;
     * otherwise continueLaunch will call proceedToNextScreen later and find delayElapsed already
     * true.
     */
    private fun onDelayedStart() {
        delayElapsed = true
        if (!navigated && isResumed) {
            proceedToNextScreen()
        }
    }

    /**
     * Picks the next screen, at most once per activity. Order: onboarding country or language
     * missing, then the pre-landing page, then a deep link, then a notification target, then home.
     */
    private fun proceedToNextScreen() {
        if (delayElapsed.not() || navigated) return
        navigated = true
        // The locale is refreshed before any next screen is created, so it starts in the selected
        // language.
        LanguageUtils.refreshLocale(this)

        // An empty code means onboarding preferences were never chosen; see
        // getOnboardingCountryCode for which key counts.
        if (AppConfig.onboardingPreferencesEnabled && getOnboardingCountryCode().isEmpty()) {
            val preview = Intent(this, OnBoardingActivity::class.java)
            AppUtils.prepareTransition(this)
            startActivity(preview)
            finish()
        } else {
            if (AppConfig.onboardPageEnabled && AppUtils.isOnboardingCompleted().not()) {
                val previewIntent = Intent(this, PreLandingActivity::class.java)

                // The pre-landing page receives the pending deep link so it can be opened after
                // onboarding.
                if (deepLinkUri != null) {
                    previewIntent.putExtra("deeplinkUrl", deepLinkUri.toString());
                }
                AppUtils.prepareTransition(this)

                startActivity(previewIntent)
                finish()
            } else {
                try {
                    // The deep link branch needs both a launch source (data URI, url extra or
                    // Facebook link) and a parsed deepLinkUri; otherwise control falls through to
                    // the notification check.
                    if (dataUri != null || urlExtra != null || facebookLinkUri != null) {
                        if (deepLinkUri != null) {
                            // Hosts containing "app.link" or "test-app.link" are Branch links;
                            // they are resolved by initBranchSession, and HomeActivity receives
                            // the raw URI, while any other host opens directly through
                            // EventTracker.
                            if (!deepLinkUri!!.host.contains("app.link") && !deepLinkUri!!.host.contains(
                                    "test-app.link"
                                )
                            ) {
                                EventTracker.openDeeplink(
                                    deepLinkUri,
                                    this,
                                    this,
                                    "Deeplink",
                                    deepLinkTitle
                                )
                                finish()
                                deepLinkUri = null
                                delayElapsed = false

                            } else {
                                // This branch returns without finish(); the new task flags clear
                                // the task that holds this activity.
                                initBranchSession(dataUri)
                                val intent = Intent(this, HomeActivity::class.java)
                                intent.data = dataUri
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                startActivity(intent)
                            }
                            return
                        }
                    }
                    // A notification whose type became "none", for example after its TTL expired,
                    // opens home instead of a target.
                    if (fromNotification && notificationType != "none") {
                        val parm = NavigationTarget()
                        parm.setName(notificationName)
                        parm.setType(notificationType)
                        parm.setValue(notificationValue)
                        parm.setSortparam(sortParam)
                        EventTracker.openNotificationTarget(
                            this,
                            this,
                            parm,
                            "Notification"
                        )
                        finish()
                        deepLinkUri = null
                        delayElapsed = false

                    } else {
                        val intent = Intent(this, HomeActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        AppUtils.prepareTransition(this)
                        startActivity(intent)
                        finish()
                    }
                } catch (e: Exception) {
                    MyApplicationKt.recordException(e, true)
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The FCM token is fetched only when CleverTap is on; onInstallReferrerReceived also fetches
     * it when Growlytics is on.
     */
    private fun initCleverTapIfEnabled() {
        if (AppConfig.cleverTapEnabled)
            initFirebaseToken()
    }

    /**
     * Applies a successful store response and runs the launch checks in order: parse, default
     * language, storefront token, analytics set-up, Shopify restriction, and store status. For an
     * active store it then checks forced update, age, locked routes and geo selection, and each
     * path ends by starting another screen, showing a dialog, or calling continueLaunch.
     */
    private fun handleSplashData(response: JSONObject) {
        geoUpdate = isGeoValidityExpired()

        // A false parse result means the store id is not usable, which shows the invalid store
        // message and finishes.
        if (ProductFields.parseStoreData(response, this)) {
            if (AppConfig.webViewStoreSwitcherEnabled) {
                if (geoUpdate) {
                    // Once the geo validity has expired, the saved geo app id is cleared so the
                    // switcher page is offered again below.
                    AppConstants.setlocalMultipleGeoAppId(this, "")
                }
            }

            val selectedLang = SharedPrefs.fetchString("selected_language")
            // Example: default language "fr" with nothing selected stores "fr" and fetches again;
            // on the second response the stored value is not empty, so the check passes and does
            // not loop.
            if (AppConfig.defaultLanguage != "en" && selectedLang!!.isEmpty()) {
                SharedPrefs.storeValue("selected_language", AppConfig.defaultLanguage)
                fetchStoreData()
                return
            }

            if (AppConfig.isStoreFrontDecryptionEnabled) {
                val tokenText = DataStore.get("TOKEN_TEXT", AppConstants.EMPTY_STRING).toString()

                // Without a stored token one is fetched; with no network, the dialog's action runs
                // this method again with the same response.
                if (tokenText.isEmpty()) {
                    if (MyApplicationKt.isNetworkAvailable()) {
                        storefrontViewModel.fetchStorefrontToken {
                        }
                    } else {
                        AppUtils.showNoInternetDialog(this) {
                            handleSplashData(response)
                        }
                    }
                } else {
                    storefrontViewModel.decryptStorefrontToken(tokenText)
                }
            } else {
                // With decryption off, the storefront token from the store data is used as is.
                AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN = AppConstants.SHOPIFY_STORE_DATA_STOREFRONT_ACCESSTOKEN
            }

            SessionMetrics.setSessionId(AppConfig.sessionId)

            AnalyticsManager.initialize(this)

            CartActions.initialize()

            val shouldRestrictShopify = AppConfig.newAddonObject
                .getRestrictShopifySdkCall()
                .getAndroid()
                .getHardRestriction()

            // A hard restriction stops the launch here, and dismissing the dialog closes the
            // activity; the CleverTap set-up at the end is skipped too.
            if (shouldRestrictShopify) {
                AppUtils.showRestrictionDialog(this, object : AppUtils.RestrictionListener {
                    override fun onDismiss() {
                        finish()
                    }
                })
                return
            }

            // Read from the fetched config, separate from the htmlValue field, which comes from
            // the intent.
            val htmlValue = AppConfig.splashWebViewJson.optString("html", "")
            // Only an active store that is not in maintenance and not launching soon reaches the
            // launch checks; the other three cases each show a delayed message.
            if (AppConstants.STORE_IS_ACTIVE && !AppConstants.MAINTENANCE_MODE_ON && !AppConfig.isAppLaunchingSoon) {
                // Error reporting settings are saved only when a DSN is configured.
                val dsn = AppConfig.sentryDsn
                if (dsn.isBlank().not()) {
                    DataStore.put("sentry_dsn", AppConfig.sentryDsn.toString())
                    DataStore.put("sentry_sdk_enabled", AppConfig.sentrySDKEnabled)
                    DataStore.put("sentry_min_version", AppConfig.SentryMinVersion)
                }

                saveRecentlyViewed()

                // A required update shows its dialog and stops the launch; the activity stays on
                // the dialog.
                if (isForcedUpdateRequired()) return
                // The age check takes precedence over locked routes and geo selection; confirming
                // continues the launch, and cancelling closes the app screen.
                if (AppConfig.agePopupEnabled && AgeVerificationPopup.shouldShow()) {
                    AgeVerificationPopup.create(this, this)
                        .setListener(object : AgeVerificationPopup.Listener {
                            override fun onConfirm() {
                                continueLaunch()
                            }

                            override fun onCancel() {
                                finish()
                            }
                        })
                        .show()
                    return
                } else {
                    val lockedRoutes = AppConfig.lockedRoutes
                    if (lockedRoutes != null && lockedRoutes.length() > 0) {

                        try {

                            val lockedRouteHelper = LockedRouteHelper()
                            val isLocked = lockedRouteHelper.checkLockedRoute(
                                applicationContext,
                                AppConfig.lockedRouteEntireStore
                            )

                            // A locked store closes the splash and opens the lock screen with the
                            // lock details; an exception here is printed and the launch stops
                            // without navigating.
                            if (isLocked.isLocked()) {
                                finish()
                                lockedRouteHelper.openLockScreen(
                                    applicationContext,
                                    "",
                                    "",
                                    AppConfig.lockedRouteEntireStore,
                                    "",
                                    isLocked.getLockDetails(),
                                    ""
                                )
                            } else {
                                continueLaunch()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        // The switcher page appears only when the web switcher is on, it has not
                        // been shown yet, the launch is not from "home", the config has a page, no
                        // geo app id is saved and the validity has expired. Otherwise launch
                        // continues with the saved geo.
                        if (AppConfig.webViewStoreSwitcherEnabled && !geoWebViewShown && source != "home" &&
                            AppConfig.splashWebViewJson.has("html")
                        ) {
                            if (htmlValue.isNotEmpty()) {
                                val localMultiGeo =
                                    AppConstants.getlocalMultipleGeoAppId(this)
                                if (localMultiGeo.isNullOrEmpty() && geoUpdate) {

                                    binding.parentLayout.visibility = View.INVISIBLE
                                    binding.wvMultiGeo.visibility = View.VISIBLE
                                    geoWebViewShown = true
                                    showGeoWebView(htmlValue)
                                    initCleverTapIfEnabled()
                                    return
                                }
                            }
                        }
                        // The native store switcher is used only when the web switcher is off.
                        if (!AppConfig.webViewStoreSwitcherEnabled && AppConstants.MULTIPLE_GEO_LOCATION_ENABLED) {
                            // Example: with show-on-every-open set and no store selected,
                            // GeoLocationActivity opens; with it off and a saved geo app id,
                            // launch continues; with it off and nothing saved, the switcher opens.
                            if (AppConfig.showStoreSwitcherOnEveryAppOpen || showGeoSwitcher || !AppConstants.getlocalMultipleGeoAppId(
                                    this
                                ).isNullOrEmpty()
                            ) {
                                if (!AppConfig.showStoreSwitcherOnEveryAppOpen || AppConfig.isStoreSelected) {
                                    continueLaunch()
                                } else {
                                    finish()
                                    startActivity(Intent(this, GeoLocationActivity::class.java))
                                }
                            } else {
                                finish()
                                startActivity(Intent(this, GeoLocationActivity::class.java))
                            }
                        } else {
                            continueLaunch()
                        }
                    }
                }
            } else if (AppConfig.isAppLaunchingSoon) {
                // Launching soon is checked before maintenance, so a store that is both shows the
                // launching-soon message.
                scheduleLaunchingSoonPopup()
            } else {
                // Maintenance mode shows the maintenance message; an inactive store shows the
                // popup with a title and the inactive store text.
                if (AppConstants.MAINTENANCE_MODE_ON) {
                    scheduleMaintenanceMessage()
                } else {
                    scheduleMaintenancePopup()
                }
            }
        } else {
            showInvalidStoreIdError()
        }
        // Reached after the status dialogs and after most launch paths, but not after the returns
        // for the Shopify restriction, forced update, age popup or switcher page, which return
        // earlier.
        initCleverTapIfEnabled()
    }

    /**
     * Applies the locale, resets popup state and marks the launch checks as passed, then signs the
     * customer in where configured. Every success and failure path ends in proceedToNextScreen,
     * which still waits for the splash delay.
     */
    private fun continueLaunch() {
        try {
            LanguageUtils.applyLocale(getApplicationContext())
            LanguageUtils.applyLocale(this)

            PopupState.reset()

            // Must be set before any proceedToNextScreen call below, so that onDelayedStart can
            // navigate if the delay ends later.
            isResumed = true
            initAppSettings()

            // Without native checkout there is no customer session to restore, so navigation
            // follows at once.
            if (!AppConfig.nativeCheckoutEnabled) {
                proceedToNextScreen()
                return
            }

            if (AppConstants.STORE_PLATFORM == "Shopify") {
                if (ViewUtils.isShopifyCustomerFlow()) {
                    runShopifyCustomerFlow()
                } else {
                    runCustomerAccountFlow()
                }
            } else {
                // On other platforms the stored email and password are used to sign in again;
                // success and failure both proceed, and only success sets the current user.
                try {
                    val email = SharedPrefs.fetchString("CustomerEmailPrefs")
                    val password = SharedPrefs.fetchString("CustomerPassword")

                    if (email!!.isEmpty() || password!!.isEmpty()) {
                        proceedToNextScreen()
                    } else {
                        mainViewModel.login(LoginRequest(email, password, AppConstants.APP_ID), {
                            val jsonObject = JSONObject(it.string())
                            UserSession.initCurrentUserForLogin(jsonObject)
                            proceedToNextScreen()
                        }, {
                            proceedToNextScreen()
                        })
                    }
                } catch (e: Exception) {
                    MyApplicationKt.recordException(e, true)
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.recordException(e, true)
            e.printStackTrace()
        }
    }

    /**
     * Restores the customer session for Shopify stores that do not use the Shopify customer flow.
     * With new customer accounts it checks the stored access token; otherwise it validates the
     * customer through the view model and fetches a new storefront token on an auth error.
     */
    private fun runCustomerAccountFlow() {
        if (AppConfig.newCustomerAccountEnabled) {

            val accessToken =
                DataStore.get("NEW CUSTOMER ACCESS TOKEN", AppConstants.EMPTY_STRING).toString()

            if (accessToken.isNotEmpty()) {
                // An expired token is refreshed in the background while navigation goes ahead at
                // once; a successful refresh then fetches the customer data.
                if (AppUtils.isAccessTokenExpired()) {
                    accountViewModel.refreshAccessToken({ token: String ->

                        fetchCustomerData(
                            token
                        )

                    }, {

                    })

                    proceedToNextScreen()
                } else {
                    fetchCustomerData(accessToken)
                }
            } else {
                proceedToNextScreen()
            }
        } else {
            mainViewModel.validateCustomer({
                proceedToNextScreen()
                if (!AppConstants.HAS_PREVIEW_MODE_ENABLED) {
                    // Ensures fetchLogin runs at most once per process, and never in preview
                    // builds.
                    if (!AppConfig.isFetchLoginCalled) {
                        AppConfig.isFetchLoginCalled = true
                        CommonUtils.fetchLogin(this)
                    }
                }
                runOnUiThread {
                    PostLoginTasks.run(this)
                }
            }, { statusCode ->
                if (AppUtils.isAuthError(Throwable(statusCode))) {
                    storefrontViewModel.fetchStorefrontToken { runCustomerAccountFlow() }
                } else {
                    proceedToNextScreen()
                }
            })

        }
    }

    /**
     * Loads the customer with the given token. Success proceeds and then syncs customer data; an
     * error is logged with its payload, refreshes the token on a 401 and fetches again, and
     * proceeds either way, with further proceed calls ignored once navigated is set.
     */
    private fun fetchCustomerData(accessToken: String) {

        val onSuccess = {
            proceedToNextScreen()

            accountViewModel.syncCustomerData(accessToken, EventCategory.SPLASH.value, {}, {})
        }

        // The error payload gains the message before it is logged, so the log holds both the
        // server details and the error text.
        val onError: (String, JSONObject) -> Unit = { errorMessage, payload ->
            payload.put("errorMessage", errorMessage)

            AppLogger.logEvent(
                EventCategory.SPLASH.value,
                "initFetchCustomerData",
                payload,
                LogLevel.ERROR,
                TrackerType.ERROR_TRACKER
            )

            if (errorMessage.contains("401")) {
                accountViewModel.refreshAccessToken({ token: String -> fetchCustomerData(token) }, {})
            }
            proceedToNextScreen()
        }

        accountViewModel.fetchCustomer(accessToken, onSuccess, onError)
    }

    /**
     * Same shape as the legacy customer account branch, but fetchLogin runs on every success here,
     * with no once-per-process guard.
     */
    private fun runShopifyCustomerFlow() {
        mainViewModel.validateShopifyCustomer({
            proceedToNextScreen()

            CommonUtils.fetchLogin(this)

            runOnUiThread {
                PostLoginTasks.run(this)
            }
        }, { statusCode ->
            if (AppUtils.isAuthError(Throwable(statusCode))) {
                storefrontViewModel.fetchStorefrontToken { runShopifyCustomerFlow() }
            } else {
                proceedToNextScreen()
            }
        })
    }

    /**
     * Starts a Branch session for the given URI. When the referring params show a clicked Branch
     * link, it takes the target from app_url, or else from $canonical_url, along with the og
     * title; if the launch checks have passed, it opens the link at once and finishes, and
     * otherwise the URI waits in deepLinkUri.
     */
    private fun initBranchSession(dataUri: Uri?) {
        try {
            Branch.getInstance(applicationContext)
                .initSession(Branch.BranchReferralInitListener { referringParams, error ->
                    if (error == null) {
                        try {

                            // getBoolean throws when the key is missing; that exception is
                            // recorded by the inner catch and no link is opened.
                            val referringParamsClicked = referringParams?.getBoolean("+clicked_branch_link")
                            if (referringParamsClicked!!) {

                                if (referringParams!!.has("app_url")) {
                                    deepLinkUri = URI(referringParams.getString("app_url"))
                                } else if (referringParams.has("\$canonical_url")) {
                                    deepLinkUri = URI(referringParams.getString("\$canonical_url"))
                                }
                                deepLinkTitle = referringParams.optString("\$og_title", "")

                                if (isResumed) {
                                    EventTracker.openDeeplink(
                                        deepLinkUri,
                                        this,
                                        this,
                                        "Deeplink",
                                        deepLinkTitle
                                    )
                                    deepLinkUri = null
                                    finish()
                                }
                            }
                        } catch (e: Exception) {
                            MyApplicationKt.recordException(e, true)
                            e.printStackTrace()
                        }
                    }
                }, dataUri, this)
        } catch (e: Exception) {
            MyApplicationKt.recordException(e, true)
            e.printStackTrace()
        }
    }

    /**
     * Starts loading the global placeholder image into an ImageView that is never added to a
     * layout, so the load itself is the only effect; both callbacks ignore the result.
     */
    private fun loadPlaceholderImage() {
        try {
            val imageView = ImageView(this)
            val urlLoadSplash: String = AppConfig.globalPlaceholderURL!!

            if (urlLoadSplash.isNotEmpty()) {

                ImageLoader.get(this)
                    .load(urlLoadSplash)
                    .placeholder(Drawables.p_transparent)
                    .into(
                        imageView,
                        object : Callback {
                            override fun onSuccess() {
                            }

                            override fun onError(e: Exception) {
                            }
                        })
            }
        } catch (e: Exception) {
            MyApplicationKt.recordException(e, true)
            e.printStackTrace()
        }
    }

    /**
     * Removes recently viewed entries older than the configured age, only when the feature is on
     * and the database is open.
     */
    private fun saveRecentlyViewed() {
        if (recentlyViewedStore != null) {
            if (recentlyViewedStore!!.isOpen() && AppConfig.recentlyViewed) {
                RecentlyViewedStore.removeExpired(
                    recentlyViewedStore,
                    AppConfig.recentlyViewedAging
                )
            }
        }
    }

    /**
     * Returns true when the installed version code is below the configured minVersion, outside
     * preview builds, after showing the update dialog. It also saves the splash reload interval
     * when that option is enabled. A missing "forcedupdate" object or minVersion throws, and the
     * exception is recorded and yields false, so launch continues.
     */
    private fun isForcedUpdateRequired(): Boolean {
        try {
            val currentAppVersion = androidx.core.content.pm.PackageInfoCompat.getLongVersionCode(
                packageManager.getPackageInfo(
                    packageName!!, 0
                )
            ).toInt()

            if (AppConfig.addonConfigJson.optJSONObject("forcedupdate") != null) {
                val refreshTimeObject = AppConfig.addonConfigJson
                    .optJSONObject("forcedupdate")
                    .optJSONObject("reloadSplashAfterSometime")

                if (refreshTimeObject != null &&
                    refreshTimeObject.optBoolean("enabled", false)
                ) {
                    // The reload interval defaults to 120 when "timeLapse" is absent.
                    val timeLapse = AppConfig.addonConfigJson
                        .getJSONObject("forcedupdate")
                        .getJSONObject("reloadSplashAfterSometime")
                        .optInt("timeLapse", 120)

                    DataStore.put("APP_REFRESH_TIME", timeLapse)
                }
            }

            // Example: installed version code 41 with minVersion 45 shows the dialog and stops the
            // launch; version 45 or higher continues.
            if (AppConstants.SHOULD_FORCE_UDPATE &&
                !AppConstants.HAS_PREVIEW_MODE_ENABLED &&
                currentAppVersion < AppConfig.addonConfigJson
                    .getJSONObject("forcedupdate")
                    .getInt("minVersion")
            ) {
                val updateDialog = AlertDialogHelper()
                updateDialog.setContent(
                    this,
                    resources.getString(StringRes.popup_title_message),
                    AppConfig.addonConfigJson.getJSONObject("forcedupdate").getString("message")
                )
                updateDialog.setButtonListener(object : AlertDialogHelper.ButtonListener {

                    override fun onNegativeClick() {
                    }

                    override fun onPositiveClick() {
                        val openPlayStore: Intent
                        // Config chooses between the Play Store app's market scheme and the Play
                        // Store web page.
                        if (AppConfig.marketUrlEnabledForAppUpdate) {
                            openPlayStore = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                    "market://details?id=" + AppConstants.PACKAGE_NAME
                                )
                            )
                        } else {
                            openPlayStore = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                    "http://play.google.com/store/apps/details?id=" +
                                            AppConstants.PACKAGE_NAME
                                )
                            )
                        }
                        startActivity(openPlayStore)
                    }
                })
                updateDialog.setOnCancelListener(DialogCancelListener(this))
                updateDialog.show()
                return true
            }
        } catch (e: Exception) {
            MyApplicationKt.recordException(e, true)
            e.printStackTrace()
        }
        return false
    }

    /**
     * Preview-build entry: with an app id saved in DataStore or SharedPrefs it opens
     * ClientProfileActivityKt in developer mode, PreviewActivityKt when admin login must always be
     * re-authenticated, or ClientProfileActivityKt otherwise; with no id, PreviewActivityKt opens.
     * The splash finishes in every case.
     */
    private fun openEntryScreen() {
        try {
            AppConstants.initFonts(null, this)
            var appId = DataStore.get("APP ID", "").toString()

            if (appId.isEmpty()) {
                appId = SharedPrefs.fetchValue("APP_ID", "")
            }

            if (appId.isNotEmpty()) {
                when (DataStore.get("IS DEVELOPER MODE ENABLED", false)) {
                    true -> startActivity(Intent(this, ClientProfileActivityKt::class.java).putExtra("APP_ID", appId))
                    false -> when (DataStore.get("ALWAYS AUTHENTICATE ADMIN LOGIN", false)) {
                        true -> startActivity(Intent(this, PreviewActivityKt::class.java))
                        false -> startActivity(Intent(this, ClientProfileActivityKt::class.java).putExtra("APP_ID", appId))
                    }
                }
            } else {
                startActivity(Intent(this, PreviewActivityKt::class.java))
            }
            AppUtils.prepareTransition(this)
            finish()
        } catch (e: Exception) {
            MyApplicationKt.recordException(e, true)
            e.printStackTrace()
        }
    }

    /**
     * Skipped when the activity is finishing, since a dialog cannot be shown then; the dialog
     * cannot be cancelled, so the user must retry.
     */
    private fun showRetryDialog(messgae: String) {
        if (!this.isFinishing) {
            val alertDialog = AlertDialog.Builder(this, Styles.customAlert)
            alertDialog
                .setMessage(messgae)
                .setCancelable(false)
                .setPositiveButton(
                    LanguageUtils.getTranslation(
                        CommonKeys.retry(),
                        getString(StringRes.retry)
                    )
                ) { dialog, _ -> onRetryClicked(dialog) }
            val alert = alertDialog.create()
            alert.show()
        }
    }

    private fun onRetryClicked(dialog: DialogInterface) {
        dialog.dismiss()
        fetchStoreData()
    }

    /**
     * When the country list page is hidden, the onboarding language code stands in for the country
     * code; an empty result means onboarding must run.
     */
    private fun getOnboardingCountryCode(): String {
        return if (!AppConfig.hideOnBoardingCountryListPage) {
            DataStore.get("ONBOARDING_PAGE_SELECTED_COUNTRY_CODE", "").toString()
        } else {
            DataStore.get("ONBOARDING_PAGE_LANGUAGE_CODE", "").toString()
        }
    }

    /**
     * A failed token task is ignored; on success the token goes to device registration, Growlytics
     * and CleverTap.
     */
    private fun initFirebaseToken() {
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener(
                OnCompleteListener { task ->
                    if (!task.isSuccessful) {

                        return@OnCompleteListener
                    }
                    val token = task.result
                    handleFirebaseToken(token)
                    sendCleverTapToken(token)
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Registers the FCM token with CleverTap and creates a notification channel whose id is the
     * app id and whose name is the app name.
     */
    private fun sendCleverTapToken(msg: String) {
        if (AppConfig.cleverTapEnabled) {
            val clevertap: CleverTapAPI? =
                CleverTapAPI.getDefaultInstance(applicationContext)
            clevertap!!.pushFcmRegistrationId(msg, true)

            CleverTapAPI.createNotificationChannel(
                applicationContext,
                AppConstants.APP_ID,
                AppConstants.APP_NAME,
                "",
                5,
                true
            )
        }
    }

    /**
     * Sends the click event with the notification id, the device id and the current time in epoch
     * milliseconds.
     */
    private fun sendPushClickEvent(eventValue:String,deviceId: String){
        val timeStamp = Timestamp(System.currentTimeMillis())
        val pushPayload = JSONObject().apply {
            put("notification_id", eventValue)
            put("device_id", deviceId)
            put("timeStamp", timeStamp.time)
        }
        val eventData = JSONObject().apply {
            put("pushPayload", pushPayload)
            put("eventName", "PUSH_NOTIFICATION_CLICKED")
        }
        AppLogger.trackEvent(applicationContext,eventData)
    }

    /**
     * Reads the referrer from a connected client; registerInstallReferrer must have connected it
     * first, or the lateinit field throws.
     */
    private fun readInstallReferrer() {
        val responseData = referrerClient.installReferrer
        val receivedReferrer = responseData.installReferrer

        CommonUtils.saveInstallReferrer(receivedReferrer)
    }

    /**
     * Connects to the Play install referrer service on the first launch, or on every launch when
     * Growlytics is on; preferences from getPreferences are private to this activity.
     */
    private fun registerInstallReferrer() {
        // The flag is set only after an OK response, so other response codes leave the check to
        // run again on the next launch.
        if (!getPreferences(Context.MODE_PRIVATE).getBoolean(installReferrerPrefKey, false)
            || AppConfig.GrowlyticsEnabled
        ) {
            referrerClient =
                com.android.installreferrer.api.InstallReferrerClient.newBuilder(this).build()

            referrerClient
                .startConnection(object :
                    com.android.installreferrer.api.InstallReferrerStateListener {
                    override fun onInstallReferrerSetupFinished(responseCode: Int) {
                        when (responseCode) {
                            com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse.OK -> {
                                readInstallReferrer()
                                getPreferences(Context.MODE_PRIVATE)
                                    .edit()
                                    .putBoolean(installReferrerPrefKey, true)
                                    .apply()
                                onInstallReferrerReceived()
                            }
                        }
                        // The connection is closed after every response code, so the referrer must
                        // be read above, before this line.
                        referrerClient.endConnection()
                    }

                    override fun onInstallReferrerServiceDisconnected() {

                    }
                })
        }
    }

    private fun showMaintenanceMessage() {
        val gotoBackDialog = AlertDialogHelper()
        gotoBackDialog.showMessage(
            this, "",
            LanguageUtils.getTranslation(
                StoreStatusKeys.maintenanceMessage(),
                resources.getString(StringRes.maintanence_message)
            ),
            true,
        )
    }

    /**
     * Each status dialog is posted 200 ms later on the main looper, after handleSplashData has
     * returned.
     */
    private fun scheduleMaintenancePopup() {
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            showMaintenancePopup()
        }, 200)
    }

    private fun showMaintenancePopup() {
        val gotoBackDialog = AlertDialogHelper()
        gotoBackDialog.showMessage(
            this,
            LanguageUtils.getTranslation(
                StoreStatusKeys.popupTitle(),
                resources.getString(StringRes.popup_title_message)
            ),
            LanguageUtils.getTranslation(
                StoreStatusKeys.storeInactiveMessage(),
                resources.getString(StringRes.maintanence_message)
            ),
            true
        )
    }

    private fun scheduleMaintenanceMessage() {
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            showMaintenanceMessage()
        }, 200)
    }

    private fun scheduleLaunchingSoonPopup() {
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            showLaunchingSoonPopup()
        }, 200)
    }

    private fun showLaunchingSoonPopup() {
        val gotoBackDialog = AlertDialogHelper()
        gotoBackDialog.showMessage(
            this,
            "",
            LanguageUtils.getTranslation(
                StoreStatusKeys.launchingSoonMessage(),
                getString(StringRes.str_app_launching_soon)
            ),
            true
        )
    }

    /**
     * In preview builds the user is sent back to the store id screen; in all builds the splash
     * finishes.
     */
    private fun showInvalidStoreIdError() {
        ViewUtils.showToast(this, resources.getString(StringRes.enter_valid_storeid_message))
        if (AppConstants.HAS_PREVIEW_MODE_ENABLED) {
            val storeIdIntent = Intent(this, ClientProfileActivityKt::class.java)
            startActivity(storeIdIntent)
        }
        finish()
    }

    /**
     * Branch sessions are started in onStart so they also run when the activity comes back to the
     * front, using the current intent's data.
     */
    override fun onStart() {
        super.onStart()
        try {
            if (AppConfig.branchSDKEnabled)
                initBranchSession(intent.data)
        } catch (e: Exception) {
            MyApplicationKt.recordException(e, true)
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so the next onStart gives initBranchSession the new data URI.
        setIntent(intent)
    }

    /**
     * Stops the loading timer started in onCreate, so the measured time covers the whole life of
     * the splash screen.
     */
    public override fun onDestroy() {
        super.onDestroy()
        EngineeringMetrics.stopTimer(
            EventCategory.SPLASH,
            MetricType.LOADING_TIME.value
        )
    }

    override fun onPause() {
        super.onPause()

        if (AppConfig.webViewStoreSwitcherEnabled) {
            // WebView pauseTimers and resumeTimers act on every WebView in the process, not only
            // the switcher page.
            binding.wvMultiGeo.pauseTimers()
        }
    }

    /**
     * Each resume with permission fetches a fresh location and pushes it to the switcher page, for
     * example after the user returns from granting permission in settings.
     */
    override fun onResume() {
        super.onResume()

        if (AppConfig.webViewStoreSwitcherEnabled) {
            binding.wvMultiGeo.resumeTimers()
            binding.wvMultiGeo.requestFocus()

            val hasPermission = AppUtils.hasLocationPermission(this)

            if (hasPermission) {
                LocationHelper().fetchLocation(this) { locatedJson ->
                    geoJson = locatedJson
                    android.os.Handler(android.os.Looper.getMainLooper()).post {
                        binding.wvMultiGeo.evaluateJavascript("window.onPageLoaded(${geoJson})", null)
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * CleverTap counts as enabled only when both the build constant and the store config allow it.
     */
    fun initAppSettings() {
        if (AppConstants.IS_CLEVERTAP_ENABLED && AppConfig.cleverTapEnabled) {
            DataStore.put("IS CLEVERTAP ENABLED", true)
        } else {
            DataStore.put("IS CLEVERTAP ENABLED", false)
        }
    }

    fun getInstallReferrerString(): String {
        val referrerResponse = referrerClient.installReferrer
        return referrerResponse.installReferrer.toString()
    }

    /**
     * Growlytics receives the token only when enabled; device registration always receives it.
     */
    fun handleFirebaseToken(token: String) {
        if (AppConfig.GrowlyticsEnabled) {
            GrowlyticsHelper().setPushToken(token)
        }
        DeviceRegistrationCallback.forDevice(applicationContext)(token)
    }

    /**
     * Called only after an OK referrer response, while the client is still connected, so
     * getInstallReferrerString can read it.
     */
    fun onInstallReferrerReceived() {
        if (AppConfig.GrowlyticsEnabled) {
            initFirebaseToken()
            val installReferrer = getInstallReferrerString()
            GrowlyticsHelper().trackInstall(this, installReferrer)
        }
    }

    fun initBackgroundImage() {
        mainViewModel.loadSplashImages(
            binding.bgSplashImageview,
            binding.splashLogoImg,
            binding.splashscreenLayout,
            this
        )
        // Alpha 0 makes the layout's foreground drawable fully transparent.
        binding.parentLayout.foreground.alpha = 0
    }

    /**
     * Reads the stored validity time, which DataStore may return as a Long, a Double or a String,
     * and reports whether now is past it. A missing or unreadable value counts as 0, so the first
     * launch is always expired. Example: stored 5000 and now 6000 gives true.
     */
    private fun isGeoValidityExpired(): Boolean {
        return try {

            val validityTime = when (val rawValue = DataStore.get("MULTI GEO NEXT VALID TIME", 0L)) {
                is Long -> rawValue.toLong()
                is Double -> rawValue.toLong()
                is String -> rawValue.toDoubleOrNull()?.toLong() ?: 0L
                else -> 0L
            }

            val currentTime = System.currentTimeMillis()
            currentTime > validityTime

        } catch (e: Exception) {
            e.printStackTrace()

            // Fallback: store new validity time for next 24 hours
            val newValidUntilTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000L
            DataStore.put("MULTI GEO NEXT VALID TIME", newValidUntilTime)
            // Compared with a time just set one day ahead, so this fallback always reports not
            // expired.
            System.currentTimeMillis() > newValidUntilTime
        }
    }

    /**
     * Shows the switcher page from the given HTML, with JavaScript and DOM storage on and file
     * access off, and registers WebBridge for the page's calls. After each page load, the current
     * geoJson is passed to window.onPageLoaded.
     */
    private fun showGeoWebView(htmlValue: String) {
        try {
            binding.wvMultiGeo.settings.apply {
                javaScriptEnabled = true
                allowUniversalAccessFromFileURLs = false
                allowFileAccess = false
                allowContentAccess = true
                javaScriptCanOpenWindowsAutomatically = true
                loadsImagesAutomatically = true
                allowFileAccessFromFileURLs = false
                domStorageEnabled = true
                setSupportMultipleWindows(false)
                javaScriptCanOpenWindowsAutomatically = true
            }
            val webView = binding.wvMultiGeo

            // The bridge receives the geoJson object current at this moment; later changes to the
            // activity's field reach the page through onPageFinished and the location callbacks.
            webView.addJavascriptInterface(
                WebBridge(
                    webView.context,
                    this,
                    binding,
                    geoJson,
                    permissionLauncher
                ),
                "AndroidInterface"
            )

            webView.webChromeClient = object : WebChromeClient() {}

            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    webView.evaluateJavascript("window.onPageLoaded(${geoJson})", null)
                }
            }
            // The splash progress bar is hidden once the page replaces the splash content.
            binding.pbSplash.visibility = View.GONE

            // A null base URL loads the page with an about:blank origin, so relative links in the
            // HTML do not resolve to any site.
            webView.loadDataWithBaseURL(null, htmlValue, "text/html", "UTF-8", null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
