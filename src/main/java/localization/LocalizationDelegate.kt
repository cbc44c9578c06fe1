package localization

import android.app.Application
import android.content.Context
import com.qualaro.utils.LanguageUtils

/**
 * Gives the application the locale of the language the customer chose (LanguageUtils), from the
 * first context on and after every configuration change.
 */
class LocalizationDelegate(private val application: Application) {

    fun attachBaseContext(base: Context): Context = LanguageUtils.localizedContext(base)

    fun getApplicationContext(applicationContext: Context): Context = applicationContext

    fun onConfigurationChanged(context: Context) {
        LanguageUtils.applyLocale(context)
    }
}
