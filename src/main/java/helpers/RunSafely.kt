package helpers

/** Subscribes for the value only: a failure is printed and goes no further. */
fun <T> ApiCall<T>.runSafely(successBlock: (T) -> Unit) = subscribe({ it.printStackTrace() }, successBlock)
