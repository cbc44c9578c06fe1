package com.qualaro.robin.kotlin.lowCode

/** Errors the low-code styling reports for a style it can't apply. */
enum class LowCodeError(val code: String, val message: String) {
    ERROR_1016("1016", "Invalid color");

    val primaryError: String get() = message

    val url: String get() = ""
}
