package app.viewmodel

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts a view model's call and runs the main looper (10 s at most) until one of its callbacks
 * hands back a value, which it returns.
 */
internal fun answer(start: (done: (Any?) -> Unit) -> Unit): Any {
    var answer: Any? = null
    start { answer = it }
    val deadline = System.currentTimeMillis() + 10_000
    while (answer == null && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
    return answer ?: throw AssertionError("no answer")
}
