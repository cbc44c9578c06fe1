/*
 * Tracks the most recently resumed activity through the lifecycle callbacks. The activity is held
 * weakly, so this reference never keeps it alive.
 */
package com.qualaro.robin.kotlin

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Keeps the activity that is on screen, for helpers that need one.
 */
class AppActivityCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        // Clears only when the destroyed activity is the one held, so a newer activity that has
        // already resumed stays current.
        if (current?.get() === activity) current = null
    }

    companion object {
        private var current: WeakReference<Activity>? = null

        /**
         * Null before any resume, after the held activity is destroyed, or once it has been
         * collected.
         */
        fun currentActivity(): Activity? = current?.get()
    }
}
