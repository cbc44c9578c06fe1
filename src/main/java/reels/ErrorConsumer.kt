package reels

/** The failure handler of a reels call. */
class ErrorConsumer(private val onError: (Throwable) -> Unit) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = onError(error)
}
