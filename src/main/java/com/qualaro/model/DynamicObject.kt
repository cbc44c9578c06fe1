package com.qualaro.model

/** Where a tap on a home widget leads: a link type (name) and its target (value). */
class DynamicObject(var name: String = "", var value: String = "")
