package app.account

import com.qualaro.model.UserSession

/**
 * The end of a login whose phone sync failed (CustomerAccount.updatePhone has logged why). The
 * login itself is done: the session is current and its token stored, so the session still goes
 * to the caller's success callback rather than the error one.
 */
internal class LoginErrorCallback(
    @Suppress("UNUSED_PARAMETER") onErrorReturn: (Throwable) -> Unit,
    private val onSuccess: (UserSession) -> Unit,
    private val session: UserSession
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        onSuccess(session)
    }
}

internal typealias EmailLoginErrorCallback = LoginErrorCallback

internal typealias CustomerLoadFailure = LoginErrorCallback
