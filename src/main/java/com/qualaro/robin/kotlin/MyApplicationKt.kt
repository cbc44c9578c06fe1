/*
 * Sets up the whole process when the app starts. It wraps the base and application contexts
 * through a localization delegate. In onCreate it loads constants, then starts crash reporting,
 * analytics, push and messaging SDKs behind config checks, all inside one try block whose failure
 * goes to captureException. A process lifecycle observer reopens the splash screen on foreground
 * when add-on config is missing or the app stayed in the background past the refresh time, using
 * the timestamp it saves on pause. The companion holds the application reference set in onCreate,
 * a lazily built Firebase database and GraphClient, and static Sentry and network helpers, so most
 * of its getters fail until onCreate has run.
 */
package com.qualaro.robin.kotlin

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.http.HttpResponseCache
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import cart.CartDbHelper
import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.pushnotification.CTPushNotificationListener
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.moengage.core.DataCenter
import com.moengage.core.MoEngage
import com.moengage.core.config.NotificationConfig
import com.shopify.buy3.GraphClient
import com.shopify.checkoutsheetkit.ColorScheme
import com.shopify.checkoutsheetkit.ShopifyCheckoutSheetKit
import com.qualaro.engineeringmetrics.AnalyticsTracker
import com.qualaro.engineeringmetrics.EngineeringMetrics
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivityKt
import com.qualaro.utils.AppUtils
import com.qualaro.utils.LanguageUtils
import com.webengage.sdk.android.WebEngage
import com.webengage.sdk.android.WebEngageActivityLifeCycleCallbacks
import com.webengage.sdk.android.WebEngageConfig
import io.branch.referral.Branch
import io.intercom.android.sdk.Intercom
import io.sentry.Hint
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import linking.LinkingManager
import localization.LocalizationDelegate
import network.AppInterceptor
import observer.AppLifecycleObserver
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import registration.DeviceRegistrationCallback
import resources.AppDrawableIds
import webengage.WebEngageHelper
import webengage.WebEngageStateCallback

/**
 * Acts as the CleverTap push listener once onCreate registers it; the payload callback below is
 * empty, so clicked-notification payloads are ignored here.
 */
class MyApplicationKt : MultiDexApplication(), CTPushNotificationListener {

    // For Localization
    private val contextHelper = LocalizationDelegate(this)

    /**
     * Wraps the context before the framework stores it, so every resource lookup from the start
     * goes through the delegate's context.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(contextHelper.attachBaseContext(base))
    }

    /**
     * Every read of applicationContext in this class, including the SDK setup in onCreate, gets
     * the delegate's wrapped context.
     */
    override fun getApplicationContext(): Context {
        return contextHelper.getApplicationContext(super.getApplicationContext())
    }

    /**
     * The framework updates configuration first, then the delegate re-applies its own settings on
     * top.
     */
    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        contextHelper.onConfigurationChanged(this)
    }

    private val intercomApiKey get() = AppConstants.INTERCOM_API_KEY
    private val intercomAppId get() = AppConstants.INTERCOM_APP_ID

    private val logTag = "MyApplication"

    var facebookLogger: AppEventsLogger? = null
    /**
     * Only set through this field or the databaseHelper setter; the getters below all return it,
     * so they give null until a caller assigns it.
     */
    var sdkHandler: CartDbHelper? = null

    // The app's local database under the names its callers use.
    var databaseHelper: CartDbHelper?
        get() = sdkHandler
        set(value) { sdkHandler = value }
    /**
     * Returns the application itself, not the database helper.
     */
    fun getDatabase(): MyApplicationKt = this
    fun activeInstance(): CartDbHelper? = sdkHandler
    fun getCartDb(): CartDbHelper? = sdkHandler
    fun getCartDao(): CartDbHelper? = sdkHandler
    fun getAppContext(): Context = applicationContext

    override fun onNotificationClickedPayloadReceived(payload: HashMap<String, Any>?) {
    }

    /**
     * task.result throws when the token task failed; the catch only prints the trace, so a failed
     * fetch skips registration. On success the token goes first to WebEngage, then to the function
     * that DeviceRegistrationCallback.forDevice returns.
     */
    private fun handlePushToken(task: Task<String>) {
        try {
            val token = task.result
            if (token != null) {
                WebEngageHelper.setPushToken(token)
                DeviceRegistrationCallback.forDevice(this)(token)
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    override fun onCreate() {
        // Registered ahead of super.onCreate, so it comes before every other lifecycle callback
        // this method adds.
        ActivityLifecycleCallback.register(this)
        super.onCreate()

        // Replaces the previous default handler without chaining to it: any uncaught exception on
        // any thread prints its trace and ends the process with status 1.
        Thread.setDefaultUncaughtExceptionHandler { _, e ->
            haltOnCrash(e)
        }

        // getApplication, getAppPreferences, getFirebaseDatabase and openSplashScreen read these
        // references, so companion calls made before this point throw or do nothing.
        application = this
        latestApplication = this

        val cleverTapDefaultInstance = CleverTapAPI.getDefaultInstance(applicationContext)
        cleverTapDefaultInstance?.setCTPushNotificationListener(this)

        try {
            // Loaded first because every later step reads AppConstants values.
            AppConstants.loadConstants(this)

            // Sentry SDK
            try {
                // With the default minimum of "0", any current version passes once the flag is on,
                // because "0" pads to 0.0.0.
                val isSentryEnabled = DataStore.get("sentry_sdk_enabled", false) as Boolean
                val minSentryVersion = DataStore.get("sentry_min_version", "0") as String
                val currentVersion = AppConstants.QUALARO_VERSION
                
                // Tags are set only after init, so they attach to events captured from here on.
                if (isSentryVersionAllowed(isSentryEnabled, currentVersion, minSentryVersion)) {
                    SentryAndroid.init(this) { options -> configureSentry(options) }
                    Sentry.setTag("APP_ID", AppConstants.APP_ID)
                    Sentry.setTag("APP_NAME", AppConstants.APP_NAME)
                    Sentry.setTag("QUALARO_VERSION", AppConstants.QUALARO_VERSION)
                    if (UserSession.getCurrentUser() != null)
                        Sentry.setTag("USER_ID", UserSession.getCurrentUser()?.id)
                }
            } catch (e: Exception){
                e.printStackTrace()
            }

            // When an order exists and a stored address id is non-empty, the stored id is cleared.
            if (AppConfig.getCurrentOrder() != null && DataStore.get("USER ADDRESS ID", "")
                        .toString().isNotEmpty()
            ) {
                DataStore.put("USER ADDRESS ID", "")
            }


            registerActivityLifecycleCallbacks(AppActivityCallbacks())

            val appLifecycleObserver = AppLifecycleObserver()
            ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleObserver)

            // Stays empty when no user is signed in, so the tracker starts with an empty email.
            var email = ""
            if (UserSession.getCurrentUser() != null) {
                email = UserSession.getCurrentUser().email
            }
            AnalyticsTracker.initialize(this, AppConstants.APP_ID, AppConstants.HAS_PREVIEW_MODE_ENABLED, AppConstants.QUALARO_VERSION,
                "11", email
            )

            //region Moengage SDK Initialisation
            if (AppConstants.MOENGAGE_SDK_ENABLED && AppConstants.MOENGAGE_SDK_APPID.isNotBlank()) {
                // The MoEngage app id doubles as the channel id and the app name as its visible
                // name; creating a channel whose id already exists does not add a second one.
                val notificationChannelId = AppConstants.MOENGAGE_SDK_APPID
                val notificationChannelName = AppConstants.APP_NAME
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val notificationChannel = NotificationChannel(notificationChannelId, notificationChannelName, importance)

                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(notificationChannel)

                val builder = MoEngage.Builder(this, AppConstants.MOENGAGE_SDK_APPID)
                val initializer = builder.setDataCenter(DataCenter.DATA_CENTER_4)
                    .configureNotificationMetaData(NotificationConfig(AppDrawableIds.ic_launcher, AppDrawableIds.ic_launcher)).build()

                // Initialise MoEngageSDK
                MoEngage.initialiseDefaultInstance(initializer)
            }
            //endregion

            // region WebEngage SDK Integration
            var config: WebEngageConfig? = null
            // Read from manifest metadata; when it is blank, the whole WebEngage block is skipped,
            // including the push-token fetch.
            val webEngageKey = getWebEngageKey()
            if (webEngageKey.isNotBlank()) {
                config = WebEngageConfig.Builder().setWebEngageKey(webEngageKey).build()
                registerActivityLifecycleCallbacks(WebEngageActivityLifeCycleCallbacks(this, config))
                WebEngage.registerStateChangeCallback(WebEngageStateCallback())
                FirebaseMessaging.getInstance().token.addOnCompleteListener(this::handlePushToken)
            }
            // endregion

            AppUtils.initialize(this, this)

            // Intercom starts only in preview mode.
            if (AppConstants.HAS_PREVIEW_MODE_ENABLED)
                Intercom.Companion.initialize(this, intercomApiKey, intercomAppId)

            if (AppConfig.branchSDKEnabled) {
                Branch.getAutoInstance(this)
            }

            if (AppConstants.FACEBOOK_SDK_APPID.isNotEmpty()) {
                AppEventsLogger.activateApp(this)
            }


            // Stored in the companion so the tracker getters below can build trackers; they return
            // null until this runs.
            googleAnalytics = GoogleAnalytics.getInstance(this)

            // Obtain the FirebaseAnalytics instance.
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            mFirebaseAnalytics = firebaseAnalytics

            LinkingManager.initialize(this)

            ProcessLifecycleOwner.get().lifecycle.addObserver(
                LifecycleEventObserver { _, event ->

                    if (event == Lifecycle.Event.ON_START) {
                        EngineeringMetrics.AppState.setAppOpened(true)
                        // A stored millisecond timestamp is read back through toString and toLong.
                        // With no recorded pause the default 0 makes minutesSince count from the
                        // epoch, which always exceeds the refresh time.
                        val lastPauseTime = DataStore.get("APP_MINIMIZED_TIME", 0).toString().toLong()
                        val minutesAgo = minutesSince(lastPauseTime)
                        val appRefreshTime = DataStore.get("APP_REFRESH_TIME", 120).toString().toLong()

                        // For example, pausing and coming back 130 minutes later with the default
                        // refresh time of 120 gives 130 >= 120, so the splash opens; coming back
                        // after 30 minutes does not, as long as both configs are present.
                        if (AppConstants.ADD_ON_CONFIG == null || AppConfig.addonConfigJson == null || minutesAgo >= appRefreshTime) {
                            openSplashScreen()
                        }
                    }

                    if (event == Lifecycle.Event.ON_PAUSE) {
                        // ProcessLifecycleOwner sends ON_PAUSE with a short delay after the last
                        // activity pauses, so brief activity switches do not record a minimize
                        // time.
                        DataStore.put("APP_MINIMIZED_TIME", System.currentTimeMillis())
                    }

                    if (event == Lifecycle.Event.ON_STOP) {
                        EngineeringMetrics.AppState.setAppOpened(false)
                    }
                })

            try {
                val httpCacheDir = File(applicationContext.cacheDir, "http")
                // Gives 10 MiB under cacheDir/http; HttpResponseCache serves HttpURLConnection
                // requests, not the OkHttp client built in createGraphClient.
                HttpResponseCache.install(httpCacheDir, 10 * 1024 * 1024.toLong())
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            ShopifyCheckoutSheetKit.configure {
                it.colorScheme = ColorScheme.Web()
            }
        } catch (e: Exception) {
            // Passes true, but captureException still sends only when androidSentry or preview
            // mode is on.
            captureException(e, true)
            e.printStackTrace()
        }
    }

    // Compares dotted versions part by part, padding each to three parts with zeros
    private fun isSentryVersionAllowed(isEnabled: Boolean, currentVersion: String, minVersion: String): Boolean {
        // Example: current "2.10" against minimum "2.9.5" gives [2,10,0] and [2,9,5]; index 1 has
        // 10 > 9, so it returns true. Non-numeric parts count as 0, so "1.x" becomes [1,0,0], and
        // equal versions also return true.
        if (!isEnabled) return false
        
        val currentParts = currentVersion.split(".").map { it.toIntOrNull() ?: 0 }
        val minParts = minVersion.split(".").map { it.toIntOrNull() ?: 0 }
        
        val currentPadded = currentParts + List(3 - currentParts.size) { 0 }
        val minPadded = minParts + List(3 - minParts.size) { 0 }
        
        for (i in 0..2) {
            if (currentPadded[i] > minPadded[i]) return true
            if (currentPadded[i] < minPadded[i]) return false
        }
        return true
    }

    private fun configureSentry(options: SentryAndroidOptions) {
        // The DSN is set only when the stored value is non-empty; otherwise the options keep
        // whatever DSN they already hold.
        val dsn = DataStore.get("sentry_dsn", AppConstants.EMPTY_STRING).toString()
        options.isEnableAutoSessionTracking = true
        if (dsn.isNotEmpty()) options.dsn = dsn
        // Runs for each event before it is sent; a null return from the filter drops the event.
        options.setBeforeSend { event, hint -> filterSentryEvent(event, hint) }
    }

    private fun filterSentryEvent(event: SentryEvent, hint: Hint): SentryEvent? {
        // Drops DEBUG and INFO events, which includes the INFO messages sent by captureMessage
        // once Sentry was set up by configureSentry.
        return if (SentryLevel.DEBUG == event.level || event.level == SentryLevel.INFO) {
            null
        } else {
            event
        }
    }

    // Get WebEngage key from manifest
    private fun getWebEngageKey(): String {
        return try {
            // API 33 added the ApplicationInfoFlags overload, and older levels need the int-flag
            // form.
            val ai = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Check if API level is 33 or higher
                packageManager.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong()))
            } else {
                packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA) // For older versions
            }
            val bundle = ai.metaData
            bundle.getString("com.webengage.sdk.android.key").toString()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, such as a missing metadata bundle, yields AppConstants.EMPTY_STRING.
            AppConstants.EMPTY_STRING
        }
    }

    /**
     * A synchronized getter creates the tracker on first read. It stays null, and creation is
     * retried on every read, while googleAnalytics is unset or ANALYTIC_KEY is empty.
     */
    @get:Synchronized
    var analyticsTracker: Tracker? = null
        private set
        get() {
            if (field == null) {
                if (googleAnalytics != null && AppConstants.ANALYTIC_KEY.isNotEmpty()) {
                    field = googleAnalytics!!.newTracker(AppConstants.ANALYTIC_KEY)
                }
            }
            return field
        }

    /**
     * A second, separate tracker built with the same key, with automatic activity tracking turned
     * on.
     */
    @get:Synchronized
    var autoTracker: Tracker? = null
        private set
        get() {
            if (field == null) {
                if (googleAnalytics != null && AppConstants.ANALYTIC_KEY.isNotEmpty()) {
                    field = googleAnalytics!!.newTracker(AppConstants.ANALYTIC_KEY)
                    field!!.enableAutoActivityTracking(true)
                }
            }
            return field
        }

    private fun haltOnCrash(e: Throwable) {
        e.printStackTrace()

        exitProcess(1)
    }

    companion object {
        /**
         * lateinit, so reading it before onCreate assigns it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mFirebaseAnalytics: FirebaseAnalytics

        /**
         * Both fields point at the companion object itself, which lets Java callers reach it as a
         * static field.
         */
        @JvmField val companion: Companion = this
        @JvmField val appInstance: Companion = this
        var pendingCheckout: Any? = null

        /**
         * These four names all resolve to getApplication, so they throw NullPointerException
         * before onCreate.
         */
        @get:JvmName("instance")
        val instance: MyApplicationKt get() = getApplication()
        @JvmStatic fun getInstance(): MyApplicationKt = getApplication()
        @get:JvmName("databaseHolder")
        val database: MyApplicationKt get() = getApplication()
        fun getDatabase(): MyApplicationKt = getApplication()

        // Other names the callers use for reporting an exception and for the network check.
        @JvmStatic fun reportException(e: Throwable, enableSentry: Boolean) = captureThrowable(e, enableSentry)
        /**
         * Each of these reporting names forwards to captureThrowable with the same arguments.
         */
        @JvmStatic fun logException(e: Throwable, enableSentry: Boolean) = captureThrowable(e, enableSentry)
        fun recordException(e: Throwable, enableSentry: Boolean) = captureThrowable(e, enableSentry)
        fun reportError(e: Throwable, enableSentry: Boolean) = captureThrowable(e, enableSentry)
        fun logError(e: Throwable, enableSentry: Boolean) = captureThrowable(e, enableSentry)
        fun logThrowable(e: Throwable, enableSentry: Boolean) = captureThrowable(e, enableSentry)
        /**
         * These three names all return the result of isNetworkAvailable.
         */
        fun isLoggedIn(): Boolean = isNetworkAvailable()
        fun isSdkReady(): Boolean = isNetworkAvailable()
        fun isInternetAvailable(): Boolean = isNetworkAvailable()
        /**
         * Passes no token and no reset flag, so it returns the cached client when one exists.
         */
        fun createDefaultGraphClient(): GraphClient = createGraphClient()

        /**
         * Process-wide state with no synchronization; graphClient is replaced through
         * setGraphClient.
         */
        private var firebaseDatabase: FirebaseDatabase? = null
        private var googleAnalytics: GoogleAnalytics? = null
        private var application: MyApplicationKt? = null
        private var graphClient: GraphClient? = null
        private var latestApplication: MyApplicationKt? = null

        /**
         * Requires onCreate to have set latestApplication; otherwise the !! throws.
         */
        fun getAppPreferences(): SharedPreferences {
            return latestApplication!!.getSharedPreferences("ROBIN_QUALARO", Context.MODE_PRIVATE)
        }

        fun minutesSince(timestampInMillis: Long): Long {
            // abs makes a future timestamp count as elapsed time too; the minutes are truncated,
            // so 150,000 ms gives 2 and 59,999 ms gives 0.
            val elapsedInMillis = Math.abs(System.currentTimeMillis() - timestampInMillis)
            return TimeUnit.MILLISECONDS.toMinutes(elapsedInMillis)
        }

        /**
         * Sends only when the caller passes true and androidSentry or preview mode is on. The tags
         * are set again on each call, so USER_ID reflects the user signed in at that moment.
         */
        fun captureException(e: Exception, enableSentry: Boolean) {
            if (enableSentry && (AppConfig.androidSentry || AppConstants.HAS_PREVIEW_MODE_ENABLED)) {
                Sentry.setTag("APP_ID", AppConstants.APP_ID)
                Sentry.setTag("APP_NAME", AppConstants.APP_NAME)
                Sentry.setTag("QUALARO_VERSION", AppConstants.QUALARO_VERSION)
                if (UserSession.getCurrentUser() != null)
                    Sentry.setTag("USER_ID", UserSession.getCurrentUser()?.id)
                Sentry.captureException(e)
            }
        }

        /**
         * Same gating and tags as captureException, but accepts any Throwable.
         */
        fun captureThrowable(e: Throwable, enableSentry: Boolean) {
            if (enableSentry && (AppConfig.androidSentry || AppConstants.HAS_PREVIEW_MODE_ENABLED)) {
                Sentry.setTag("APP_ID", AppConstants.APP_ID)
                Sentry.setTag("APP_NAME", AppConstants.APP_NAME)
                Sentry.setTag("QUALARO_VERSION", AppConstants.QUALARO_VERSION)
                if (UserSession.getCurrentUser() != null)
                    Sentry.setTag("USER_ID", UserSession.getCurrentUser()?.id)
                Sentry.captureException(e)
            }
        }

        @JvmStatic
        fun captureError(e: Exception, enableSentry: Boolean){
            if (enableSentry && (AppConfig.androidSentry || AppConstants.HAS_PREVIEW_MODE_ENABLED)) {
                Sentry.setTag("APP_ID", AppConstants.APP_ID)
                Sentry.setTag("APP_NAME", AppConstants.APP_NAME)
                Sentry.setTag("QUALARO_VERSION", AppConstants.QUALARO_VERSION)
                if (UserSession.getCurrentUser() != null)
                    Sentry.setTag("USER_ID", UserSession.getCurrentUser()?.id)
                Sentry.captureException(e)
            }
        }

        @JvmStatic
        fun captureMessage(message: String, enableSentry: Boolean) {
            if (enableSentry && (AppConfig.androidSentry || AppConstants.HAS_PREVIEW_MODE_ENABLED)) {
                Sentry.setTag("APP_ID", AppConstants.APP_ID)
                Sentry.setTag("APP_NAME", AppConstants.APP_NAME)
                Sentry.setTag("QUALARO_VERSION", AppConstants.QUALARO_VERSION)
                Sentry.captureMessage(message, SentryLevel.INFO)
            }
        }

        fun getApplicationOrThrow(): MyApplicationKt {
            return latestApplication!!
        }

        /**
         * The three manifest values are read on every call, but the secondary FirebaseApp and
         * database are built only on the first call; later calls return the cached instance.
         */
        fun getFirebaseDatabase(): FirebaseDatabase {

            val context: Context? = latestApplication
            val applicationInfo = if (context != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Check if API level is 33 or higher
                    context.packageManager.getApplicationInfo(context.packageName, PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong()))
                } else {
                    context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA) // For older versions
                }
            } else {
                null
            }
            val bundle = applicationInfo?.metaData

            lateinit var firebaseKey: String
            lateinit var firebaseDbPath: String
            lateinit var firebaseAppId: String

            if (bundle != null) {
                firebaseKey = bundle.getString("FIREBASE_API_KEY", "")
                firebaseDbPath = bundle.getString("FIREBASE_DB_PATH", "")
                firebaseAppId = bundle.getString("FIREBASE_APP_ID", "")
            }

            if (firebaseDatabase == null) {
                val options = FirebaseOptions.Builder()
                    .setApplicationId(firebaseAppId)
                    .setApiKey(firebaseKey)
                    .setDatabaseUrl(firebaseDbPath)
                    .build()

                // Guarded by the null check above, so the "secondary" name is registered once from
                // here; a second initializeApp with the same name would throw.
                FirebaseApp.initializeApp(application!!, options, "secondary")
                val secondaryApp = FirebaseApp.getInstance("secondary")
                firebaseDatabase = FirebaseDatabase.getInstance(secondaryApp)
                // Disables on-disk caching; Firebase requires this call before any other use of
                // the instance, so it comes straight after creation.
                firebaseDatabase?.setPersistenceEnabled(false)
            }

            return firebaseDatabase!!

        }

        fun getApplication(): MyApplicationKt {
            return application!!
        }

        fun getGraphClientInstance(): GraphClient? {
            return graphClient
        }

        /**
         * Returns the host part of STORE_URL when the swap flag is on and the URL is non-empty,
         * otherwise SHOPIFY_DOMAIN; a URL without a host gives null.
         */
        private fun getStoreHost(): String? {
            return if (
                AppConfig.swapMyShopifyDomain
                && AppConstants.STORE_URL.isNotEmpty()
            ) {
                Uri.parse(AppConstants.STORE_URL).host
            } else {
                AppConstants.SHOPIFY_DOMAIN
            }
        }

        fun createGraphClient(token: String? = null, isResetClient: Boolean = false): GraphClient {
            // Returns the cached client unless isResetClient is true.
            graphClient.let {
                if (it != null && !isResetClient) return it
            }

            // HTTP logging is set to NONE, and the connect, write, read and whole-call timeouts
            // are each one minute.
            val okHttpClient = OkHttpClient.Builder()
                .addInterceptor(
                    HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE)
                )
                .addInterceptor(AppInterceptor(true))
                .connectTimeout(1L, TimeUnit.MINUTES)
                .writeTimeout(1L, TimeUnit.MINUTES)
                .readTimeout(1L, TimeUnit.MINUTES)
                .callTimeout(1L, TimeUnit.MINUTES)
                .build()

            val storeHost = getStoreHost()
            val application = latestApplication

            // When storeHost or latestApplication is null, no client is built, null is stored, and
            // the !! below throws NullPointerException. A passed token takes precedence over the
            // storefront token, and the locale is passed only when initMobileBuySDKWithLocale is
            // on.
            val client = if (storeHost != null && application != null) {
                GraphClient.build(
                    application.applicationContext,
                    storeHost,
                    token ?: AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN,
                    { httpClient = okHttpClient },
                    LanguageUtils.getLocale().takeIf { AppConfig.initMobileBuySDKWithLocale }
                )
            } else null
            
            setGraphClient(client)
            return getGraphClientInstance()!!
        }

        fun isNetworkAvailable(): Boolean {
                // Returns false when application is null or the lookup throws. Otherwise it
                // reports whether the active network claims internet capability, without checking
                // that the network is validated.
                val connectivityManager = application?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

                var isConnected: Boolean
                try {
                    val networkCapabilities: NetworkCapabilities? =
                        connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)

                    isConnected = (networkCapabilities !== null) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                } catch (e: Exception) {
                    e.printStackTrace()
                    isConnected = false
                }
                return isConnected
            }

        fun openSplashScreen() {
            try {
                val intent = Intent(application, SplashActivityKt::class.java)
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context rather than from an activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                application?.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun resetGraphClient() {
            // Only rebuilds when the locale flag is on. The client is cleared first because
            // createGraphClient with default arguments returns any cached client.
            if (AppConfig.initMobileBuySDKWithLocale) {
                setGraphClient(null)
                createGraphClient()
            }
        }

        /**
         * Setting null makes getGraphClientInstance return null until createGraphClient runs
         * again.
         */
        fun setGraphClient(client: GraphClient?) {
            graphClient = client
        }
    }
}

// The application's companion under the names its callers import.
val appInstance get() = MyApplicationKt.Companion
/**
 * errorLogger and errorReporter, like appInstance above, each return the same companion object.
 */
val errorLogger get() = MyApplicationKt.Companion
val errorReporter get() = MyApplicationKt.Companion
