package com.qualaro.model

/** Where a tap on a home widget leads: the same target a notification names. */
typealias DynamicObject = NavigationTarget
