package com.qualaro.utils;

/** The app's translations, under the name the product lists read them by. */
public class TranslationUtils extends LanguageUtils {
}
