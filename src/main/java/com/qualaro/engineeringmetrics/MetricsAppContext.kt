package com.qualaro.engineeringmetrics

import android.content.Context
import com.qualaro.robin.kotlin.MyApplicationKt

/** The context the metrics code reads device facts from: the application's. */
object MetricsAppContext {
    @JvmStatic
    fun getContext(): Context = MyApplicationKt.getApplication()
}
