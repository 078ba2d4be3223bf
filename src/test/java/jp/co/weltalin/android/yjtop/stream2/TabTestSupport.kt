package jp.co.weltalin.android.yjtop.stream2

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import jp.co.weltalin.android.yjtop.start.StartRun
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * Lets the app run until it rests or [done] holds, as the start command waits for it (StartRun): the main looper runs
 * what is due as its clock moves on, 50 ms a round while the app's threads work or a request is in flight, 100 ms while
 * they rest. The app rests once it has done so for 100 rounds (at least 5 s, for the delays its schedulers wait out in
 * real time; 10 s of the looper's clock); only a hang is bounded, by two minutes. True if [done] holds.
 */
fun runUntilRest(done: () -> Boolean = { false }): Boolean {
    val looper = shadowOf(Looper.getMainLooper())
    val end = System.currentTimeMillis() + 120_000
    var quiet = 0
    while (!done()) {
        repeat(if (quiet > 0) 2 else 1) { StartRun.runMainLooper() }
        looper.idle() // also what is posted at the front of its queue
        val busy = StartRun.busyThreads(emptySet())
        val due = looper.nextScheduledTaskTime.toMillis().let { it != 0L && it <= SystemClock.uptimeMillis() }
        quiet = if (busy.isEmpty() && !due) quiet + 1 else 0
        if (quiet > 100) return done()
        if (System.currentTimeMillis() > end) fail("the app is still busy after two minutes: $busy")
        Thread.sleep(50)
    }
    return true
}

/** Lets the app run until [done] holds; fails, naming [what], once the app rests without it (see [runUntilRest]). */
fun waitUntil(what: String = "the awaited state", done: () -> Boolean) {
    if (!runUntilRest(done)) fail("the app rests without $what")
}

/** Lets the app run until [find] gives a value, and gives it; fails, naming [what], once the app rests without it. */
fun <T : Any> waitFor(what: String = "the awaited value", find: () -> T?): T {
    var found: T? = null
    waitUntil(what) { found = find(); found != null }
    return found!!
}

/** The next request this server got, once the app has sent it; null once the app rests without one (see [runUntilRest]). */
fun MockWebServer.nextRequest(): RecordedRequest? {
    var request: RecordedRequest? = null
    runUntilRest { request = request ?: takeRequest(0, TimeUnit.MILLISECONDS); request != null }
    return request
}

/** The texts of [view] and of the views under it, in order. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
