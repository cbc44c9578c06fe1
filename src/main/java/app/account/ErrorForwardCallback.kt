package app.account

/** Hands a failed call's message to the caller's error callback. */
internal class ErrorForwardCallback(
    private val onErrorReturn: (Throwable) -> Unit
) : (String) -> Unit {

    override fun invoke(message: String) {
        onErrorReturn(Throwable(message))
    }
}

internal typealias MultipassFailureCallback = ErrorForwardCallback

internal typealias RenewTokenFailureCallback = ErrorForwardCallback
