package blynk

import com.qualaro.model.AppConfig

/** The live-video add-on's settings. */
object LiveVideoConfig {
    /** The widget type the live-video add-on shows on the home page. */
    @JvmStatic
    fun getWidgetType(): String? = AppConfig.addonConfigJson?.optJSONObject("live_video")?.optString("widget_type")
}
