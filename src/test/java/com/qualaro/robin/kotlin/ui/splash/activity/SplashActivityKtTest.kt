/*
 * Launches the app from its splash screen against the local back end and checks where each launch
 * leads. The cases are Home with the welcome text, a saved customer token renewed on the way, and
 * a refused customer-account token refreshed. The others are a retry dialog while the back end is
 * down, a closed-store notice, and the store switcher page taken from AppConfig rather than the
 * intent. Each test sets DataStore keys, back-end switches, the storefront clock or AppConfig
 * before driver.launch().
 */
package com.qualaro.robin.kotlin.ui.splash.activity

import app.account.ShopifyAuth
import app.account.StorefrontTesting
import android.content.Intent
import android.webkit.WebView
import com.qualaro.model.AppConfig
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.shopify.buy3.internal.StorefrontStore
import java.util.concurrent.TimeUnit
import com.qualaro.robin.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.LaunchDriver
import start.LaunchedApp

class SplashActivityKtTest : LaunchedApp() {
    @Test
    fun launchLoadsTheStoreFromTheBackEndAndOpensHome() {
        driver.launch()
        val screen = driver.runUntilNextScreen()
        assertTrue(screen is HomeActivity)
        assertTrue(LaunchDriver.texts(screen!!.window.decorView).contains("Welcome to Robin"))
        // The store-data endpoint records every request it answers, so one entry means the launch
        // loaded the store's config exactly once.
        assertEquals(1, backend.launches().size)
    }

    @Test
    fun aSavedCustomerTokenIsRenewedOnTheWay() {
        StorefrontTesting.reset()
        val token = StorefrontTesting.login("ann@example.com", "ann-password").accessToken
        val twoDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)
        DataStore.put("LAST RETRY TOKEN TIME", twoDaysAgo)
        backend.setFeature("3101", "accessTokenLoginEnabled", true)
        StorefrontStore.advanceClock(TimeUnit.DAYS.toMillis(20))

        driver.launch()
        assertTrue(driver.runUntilNextScreen() is HomeActivity)
        assertTrue(DataStore.get("LAST RETRY TOKEN TIME", 0L) as Long > twoDaysAgo)
        // Past the token's first expiry (30 days) it still signs the customer in: it was renewed.
        StorefrontStore.advanceClock(TimeUnit.DAYS.toMillis(20))
        assertTrue(StorefrontTesting.await<Boolean> { done ->
            ShopifyAuth.loginWithAccessToken(token, { done(true) }, { done(false) })
        })
    }

    @Test
    fun aCustomerAccountTokenTheServerRefusesIsRefreshedAndTheCustomerLoaded() {
        backend.setFeature("3101", "newCustomerAccountEnabled", true)
        DataStore.put("NEW CUSTOMER ACCESS TOKEN", "expired-token")
        DataStore.put("ACCESS TOKEN EXPIRY", "3600")
        DataStore.put("REFRESH TOKEN TIME", System.currentTimeMillis())
        // The back end never issued this access token, so its customer query answers 401. The
        // refresh token has to match a seeded customer's for the token endpoint to accept it. Each
        // test's new Backend reloads the seed, which undoes the rotation a refresh makes.
        DataStore.put("REFRESH TOKEN", "rt-ann-1")

        driver.launch()
        assertTrue(driver.runUntilNextScreen() is HomeActivity)
        assertTrue(driver.runUntil { UserSession.getCurrentUser()?.email == "ann@example.com" })
    }

    @Test
    fun withTheBackEndDownRetryProceedsOnceItIsBack() {
        // stop() closes the server, so every request fails until start(); runUntilNextScreen then
        // returns null and keeps the dialog it found in driver.dialog.
        backend.stop()
        driver.launch()
        assertNull(driver.runUntilNextScreen())
        val dialog = driver.dialog!!.window!!.decorView
        assertTrue(LaunchDriver.texts(dialog).contains("No internet connection"))

        // start() binds a new server on the same port over the same in-memory tables, so the retry
        // reaches the store as it was before.
        backend.start()
        dialog.findViewById<android.view.View>(com.qualaro.robin.R.id.retry_button).performClick()
        assertTrue(driver.runUntilNextScreen() is HomeActivity)
    }

    @Test
    fun anInactiveStoreShowsTheNoticeAndDoesNotOpenHome() {
        backend.setStoreActive("3101", false)
        driver.launch()
        assertNull(driver.runUntilNextScreen())
        val texts = LaunchDriver.texts(driver.dialog!!.window!!.decorView)
        assertTrue(texts.toString(), texts.any { it.contains("closed") })
        assertNull(driver.runUntilNextScreen(2))
    }

    @Test
    fun theStoreSwitcherPageOpenedFromHomeIsTheStoresOwnNotTheOneTheIntentCarries() {
        AppConfig.splashWebViewJson = JSONObject().put("html", "<p>Choose your store</p>")
        try {
            val intent = Intent(RuntimeEnvironment.getApplication(), SplashActivityKt::class.java)
                .putExtra("source", "home").putExtra("htmlValue", "<p>Another page</p>")
            val splash = driver.launch(intent)
            val page = shadowOf(splash.findViewById<WebView>(com.qualaro.robin.R.id.wvMultiGeo)).lastLoadDataWithBaseURL
            assertEquals("<p>Choose your store</p>", page.data)
        } finally {
            // AppConfig is shared by every test in the process, so the finally restores an empty
            // page object even when an assertion fails.
            AppConfig.splashWebViewJson = JSONObject()
        }
    }
}
