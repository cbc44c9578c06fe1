package com.qualaro.model

import org.json.JSONObject

/** A widget of the home page: its add-on, its type, its (translated) title and its display settings. */
class DynamicWidget(
    var addonName: String = "", var widgetType: String? = null, var title: JSONObject? = null,
    var addOnConfig: JSONObject? = null
)
