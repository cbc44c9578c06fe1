package app.account

import com.qualaro.model.UserSession

/** The end of a login once the phone sync has finished: the session goes to the caller. */
internal class LoginSuccessCallback(
    private val onSuccess: (UserSession) -> Unit,
    private val session: UserSession
) : (String) -> Unit {

    override fun invoke(message: String) {
        onSuccess(session)
    }
}

internal typealias EmailLoginSuccessCallback = LoginSuccessCallback

internal typealias CustomerLoadSuccess = LoginSuccessCallback
