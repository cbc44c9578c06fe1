/*
 * Checks, under Robolectric's test runner, that the manifest's application class is created and
 * its onCreate runs to the end. Settings such as the app id and API URL are loaded, at least two
 * observers are on the process lifecycle and an HTTP response cache is installed.
 */
package com.qualaro.robin.kotlin

import android.net.http.HttpResponseCache
import androidx.lifecycle.ProcessLifecycleOwner
import org.robolectric.RuntimeEnvironment
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.manager.DataStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyApplicationKtTest {

    @Test
    fun onCreateRunsEveryStepFromTheManifest() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApplicationKt)
        // Settings loaded, both process observers registered, the HTTP cache installed: the last steps ran.
        assertEquals("3101", AppConstants.APP_ID)
        assertEquals("http://127.0.0.1:8089", AppConstants.BASE_API_URL)
        // The cast to LifecycleRegistry gives access to observerCount; at least two allows for
        // observers added by other code.
        assertTrue((ProcessLifecycleOwner.get().lifecycle as androidx.lifecycle.LifecycleRegistry).observerCount >= 2)
        assertNotNull(HttpResponseCache.getInstalled())
    }
}
