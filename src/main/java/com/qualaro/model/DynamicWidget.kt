package com.qualaro.model

import org.json.JSONObject

/** A widget of the home page: its add-on, its type and its (translated) title. */
class DynamicWidget(var addonName: String = "", var widgetType: String? = null, var title: JSONObject? = null)
