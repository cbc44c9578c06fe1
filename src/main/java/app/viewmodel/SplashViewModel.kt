/*
 * Drives the splash screen: it loads the logo and background with Glide, notes whether either is a
 * GIF, and offers the session, login and store lookup calls made during startup. loadSplashImages
 * sets animated, so shouldAwaitSplash only gives a meaningful answer after that call has run. A
 * successful validateShopifyCustomer writes the DataStore keys that validateCustomer reads. After
 * it, validateCustomer finds a saved token with today's timestamp and reuses it without renewal.
 * Network results come back through the callbacks passed to each method.
 */
package app.viewmodel

import app.account.ShopifyAuth
import android.app.Activity
import android.graphics.Movie
import android.text.format.DateUtils
import android.util.TypedValue
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.isVisible
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bumptech.glide.Glide
import com.qualaro.model.AppConfig.accessTokenLoginEnabled
import com.qualaro.model.AppConfig.newAddonObject
import com.qualaro.model.AppConstants
import com.qualaro.model.AppConstants.EMPTY_STRING
import com.qualaro.model.AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.data.model.response.AppIdResponse
import com.qualaro.utils.ViewUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import prefs.PrefStore
import repository.SplashRepository
import request.LoginRequestBody
import res.R
import splash.SplashTiming
import java.io.InputStream

class SplashViewModel(private val repository: SplashRepository) : ViewModel() {

    /**
     * Set to true only in loadSplashImages, when the logo or background resource is a GIF, and
     * never reset to false.
     */
    var animated = false
        private set

    val loading = MutableLiveData(false)

    fun shouldAwaitSplash(): Boolean = animated

    /**
     * Each call builds a new MediatorLiveData that copies only true values of loading. It stays
     * unset while loading is false and turns true once. It receives changes only while it has an
     * active observer.
     */
    fun getSplashLoaded(): LiveData<Boolean> = MediatorLiveData<Boolean>().apply { addSource(loading) { if (it) value = true } }

    companion object {

    }

    private fun setBackgroundImage(
        activity: Activity,
        bgImageView: ImageView,
        viewModel: SplashViewModel
    ) {
        Glide.with(activity)
            .load(R.drawable.bg_splash)
            .into(backgroundTarget(bgImageView, viewModel))
    }

    /**
     * Under the soft restriction it reports failure with a message, whereas
     * HomePageViewModel.autoLogin returns without calling either callback. Otherwise the choice
     * between renewal, token login and email login is the same.
     */
    fun validateCustomer(
        onAutoLoginSuccess: () -> Unit,
        onAutoLoginFailure: (String) -> Unit
    ) {
        try {
            if (newAddonObject.restrictShopifySdkCall.android.softRestriction) return onAutoLoginFailure.invoke("Shopify calls are restricted")
            val email: String
            val password: String
            // DataStore credentials win; PrefStore supplies both values only when DataStore has no
            // email.
            if (DataStore.getValue("USER EMAIL", "").toString().isNotEmpty()) {
                email = DataStore.getValue("USER EMAIL", "").toString()
                password = DataStore.getValue("USER PASSWORD", "").toString()
            } else {
                email = PrefStore.fetchValue("CustomerEmailPrefs")
                password = PrefStore.fetchValue("CustomerPassword")
            }
            if (accessTokenLoginEnabled) {
                val accessToken: String =
                    DataStore.getValue("USER ACCESS TOKEN", EMPTY_STRING).toString()
                // A missing timestamp defaults to the epoch, which is never today, so renewal
                // runs.
                val lastRetryTokenTime: Long =
                    DataStore.getValue("LAST RETRY TOKEN TIME", 0L) as Long

                if (accessToken.isNotEmpty()) {
                    //renew the token if it was not refreshed today
                    if (!DateUtils.isToday(lastRetryTokenTime)) {
                        // The renewed token and the current time are saved first, so a second
                        // validation later today takes the loginWithAccessToken path.
                        ShopifyAuth.renewAccessToken(accessToken,
                            onSuccess = { response ->
                                DataStore.setValue(
                                    "USER ACCESS TOKEN",
                                    response.customerAccessToken.accessToken
                                )
                                DataStore.setValue(
                                    "LAST RETRY TOKEN TIME",
                                    System.currentTimeMillis()
                                )
                                onAutoLoginSuccess.invoke()
                            },
                            onFailure = { e: Throwable ->
                                onAutoLoginFailure.invoke("$e")
                            }
                        )
                    } else {
                        // Token already renewed today: it is used as is, and the failure lambda is
                        // passed as the trailing argument.
                        ShopifyAuth.loginWithAccessToken(accessToken,
                            onSuccess = {
                                onAutoLoginSuccess.invoke()
                            })
                        { e: Throwable ->
                            onAutoLoginFailure.invoke("$e")
                        }
                    }
                } else {
                    onAutoLoginFailure.invoke("No access token")
                }
            } else {
                if (email.isNotEmpty() && password.isNotEmpty()) {
                    if (SHOPIFY_STOREFRONT_ACCESSTOKEN.isNullOrEmpty()) {
                        onAutoLoginFailure.invoke("Invalid Access token")
                    } else {
                        // On success the autoLoginWithEmailRetry entry is removed before the
                        // caller is told.
                        ShopifyAuth
                            .loginWithEmail(email, password,
                            { _ ->
                                DataStore.removeValue("autoLoginWithEmailRetry")
                                onAutoLoginSuccess.invoke()
                            },
                            { error ->
                                onAutoLoginFailure.invoke(error.toString())
                            })
                    }
                } else {
                    onAutoLoginFailure.invoke("no saved login")
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
            onAutoLoginFailure.invoke("login error")
        }
    }

    /**
     * The error callback goes first to subscribe. Without a network, errorBlock runs at once and
     * no request is sent.
     */
    fun login(
        loginRequestBody: LoginRequestBody,
        onLoginSuccess: (ResponseBody) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.login(loginRequestBody)
                .subscribe(loginErrorCallback(errorBlock), loginSuccessCallback(onLoginSuccess))
        } else {
            errorBlock.invoke(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun resolveStoreByDomain(
        domain: String,
        successBlock: (AppIdResponse) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        // No network check is made here before the request, unlike login.
        repository.getAppId(domain)
            .subscribe(appIdErrorCallback(errorBlock), appIdSuccessCallback(successBlock))
    }

    fun fetchMarketCountry(successBlock: (String) -> Unit, errorBlock: (Throwable) -> Unit) {
        val request = Request.Builder()
            .url(AppConstants.IP_LOOKUP_URL)
            .build()

        // A new OkHttpClient is built for each call. enqueue returns at once, and OkHttp calls the
        // callback on its own worker thread, not on the main thread.
        OkHttpClient().newCall(request).enqueue(ipInfoCallback(errorBlock, successBlock))
    }

    /**
     * On success it stores the email, password, access token and current time in DataStore and
     * resets autoMultiPassRetry to 0.
     */
    fun validateShopifyCustomer(
        onAutoLoginSuccess: () -> Unit,
        onAutoLoginFailure: (String) -> Unit
    ) {
        try {
            if (newAddonObject.restrictShopifySdkCall.android.softRestriction) return onAutoLoginFailure.invoke("Shopify calls are restricted")

            if (SHOPIFY_STOREFRONT_ACCESSTOKEN.isNullOrEmpty()) {
                onAutoLoginFailure.invoke("Invalid Access token")
            } else {
                ShopifyAuth.loginWithMultipass(
                    ViewUtils.getMultiPassAccessToken(),
                    onSuccess = { response ->
                        DataStore.setValue("USER EMAIL", response.email)
                        DataStore.setValue("USER PASSWORD", response.password)
                        DataStore.setValue("USER ACCESS TOKEN", response.accessToken)
                        DataStore.setValue("LAST RETRY TOKEN TIME", System.currentTimeMillis())
                        DataStore.setValue("autoMultiPassRetry", 0)
                        onAutoLoginSuccess.invoke()
                    },
                    onAutoLoginFailure = { error ->
                        onAutoLoginFailure.invoke(error.toString())
                    }
                )
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
            onAutoLoginFailure.invoke("login error")
        }
    }

    fun loadSplashImages(
        bgImageView: ImageView,
        logoImageView: ImageView,
        layout: RelativeLayout,
        activity: Activity
    ) {
        try {
            try {
                val value = TypedValue()
                // Passing true resolves references down to the file, so string holds the
                // resource's file path and only its extension is checked.
                activity.resources.getValue(R.drawable.ic_splash, value, true)
                val value1 = TypedValue()
                activity.resources.getValue(R.drawable.bg_splash, value1, true)
                // The logo is checked first, and the background only if the logo is not a GIF, so
                // at most one duration is recorded.
                when {
                    value.string.toString().endsWith(".gif") -> {
                        animated = true
                        val inputStream: InputStream =
                            activity.resources.openRawResource(R.drawable.ic_splash)
                        // Movie gives the length of one loop in milliseconds, and use closes the
                        // stream even if decoding throws.
                        val duration = inputStream.use { Movie.decodeStream(it).duration() }
                        // Only loops longer than 3000 ms are recorded: a 4200 ms GIF is recorded,
                        // a 2500 ms one is not, though animated is set in both cases.
                        if (duration > 3000) {
                            SplashTiming.SplashTimer.record(duration)
                        }
                    }
                    value1.string.toString().endsWith(".gif") -> {
                        animated = true
                        val inputStream: InputStream =
                            activity.resources.openRawResource(R.drawable.bg_splash)
                        val duration = inputStream.use { Movie.decodeStream(it).duration() }
                        if (duration > 3000) {
                            SplashTiming.SplashTimer.record(duration)
                        }
                    }
                }
            } catch (e: Exception) {
                // A failure while inspecting the resources only skips the GIF check; the images
                // below still load.
                e.printStackTrace()
            }
            // The background is loaded only into a visible view and is posted to the UI thread.
            // The logo load below is not posted and runs on the calling thread.
            if (bgImageView.isVisible) {
                activity.runOnUiThread {
                    setBackgroundImage(activity, bgImageView, this)
                }
            }
            Glide.with(activity)
                .load(R.drawable.ic_splash)
                .into(logoTarget(logoImageView, this, layout))
        } catch (e: Exception) {
            // Any failure while starting the image loads is reported and otherwise ignored.
            MyApplicationKt.reportException(e, true)
            e.printStackTrace()
        }
    }
}
