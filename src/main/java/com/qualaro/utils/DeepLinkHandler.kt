package com.qualaro.utils

import android.app.Activity
import android.content.Context
import com.qualaro.model.DynamicObject

/** Opens the target of an in-app link, the way a tapped notification's target opens. */
object DeepLinkHandler {
    @JvmStatic
    fun redirect(activity: Activity, context: Context, dynamicObject: DynamicObject, source: String) {
        EventTracker.openNotificationTarget(activity, context, dynamicObject, source)
    }
}
