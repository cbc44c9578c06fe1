package helpers

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * One call a repository hands out. Nothing runs until it is subscribed: the call then runs on the
 * IO dispatcher, and exactly one of the two callbacks runs on the main thread, the failure first
 * in the argument list. A Retrofit answer outside 2xx fails with retrofit2.HttpException; a server
 * that can't be reached fails as the view models' offline case, Throwable("NO INTERNET CONNECTION").
 */
class ApiCall<T>(private val block: suspend () -> T) {

    fun subscribe(onError: (Throwable) -> Unit, onSuccess: (T) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val result = try {
                Result.success(await())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            result.fold(onSuccess, onError)
        }
    }

    /** The same as subscribe, under the names other repositories' callers use. */
    fun fold(onError: (Throwable) -> Unit, onSuccess: (T) -> Unit) = subscribe(onError, onSuccess)

    fun d(onError: (Throwable) -> Unit, onSuccess: (T) -> Unit) = subscribe(onError, onSuccess)

    fun execute(onError: (Throwable) -> Unit, onSuccess: (T) -> Unit) = subscribe(onError, onSuccess)

    /** Runs the call on the IO dispatcher and returns its value, or throws its failure. */
    suspend fun await(): T = try {
        withContext(Dispatchers.IO) { block() }
    } catch (e: IOException) {
        throw Throwable("NO INTERNET CONNECTION", e)
    }
}

/** Subscribes with one callback, which gets the value, or null when the call fails. */
fun <T> ApiCall<T>.execute(onResult: (T?) -> Unit) = subscribe({ onResult(null) }, onResult)
