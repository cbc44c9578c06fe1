package com.qualaro.utils

/** Null-safe tests of Boolean values. */
object BooleanUtils {
    @JvmStatic
    fun isTrue(value: Boolean?): Boolean = value == true
}
