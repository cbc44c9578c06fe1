package localization

import com.qualaro.utils.LanguageUtils

/** The language of the customer's session. */
object ClientSession {
    @JvmField val instance = this

    fun getLanguage(): String = LanguageUtils.getLanguage()
}
