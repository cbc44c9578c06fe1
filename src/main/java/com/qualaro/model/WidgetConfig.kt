package com.qualaro.model

/** A home-page widget, under the name the product grid takes it by. */
typealias WidgetConfig = DynamicWidget
