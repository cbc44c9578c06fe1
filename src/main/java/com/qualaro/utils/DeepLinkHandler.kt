package com.qualaro.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.qualaro.model.DynamicObject
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivityKt

/**
 * Opens the target of an in-app link. The launcher routes a link given as name, type and value
 * extras, as it does for a tapped push message.
 */
object DeepLinkHandler {
    @JvmStatic
    fun redirect(activity: Activity, context: Context, dynamicObject: DynamicObject, source: String) {
        val intent = Intent(context, SplashActivityKt::class.java)
        intent.putExtra("name", dynamicObject.name)
        intent.putExtra("type", source)
        intent.putExtra("value", dynamicObject.value)
        activity.startActivity(intent)
    }
}
