package app.account

import app.helpers.AppLogger
import events.EventCategory

/** A login call that failed: logged under the login category, then handed to the caller. */
internal class LoginFailureCallback(
    private val email: String,
    private val onErrorReturn: (Throwable) -> Unit
) : (String) -> Unit {

    override fun invoke(message: String) {
        AppLogger.instance.log(EventCategory.LOGIN.label(), email, message)
        onErrorReturn(Throwable(message))
    }
}
