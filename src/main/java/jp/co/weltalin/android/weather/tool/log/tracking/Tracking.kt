package jp.co.weltalin.android.weather.tool.log.tracking

import android.content.Context
import jp.co.weltalin.android.weather.core.common.logger.AppLogger

/**
 * A tappable item of a screen: section and link name, with an optional position.
 */
data class LogEvent(
    val section: String,
    val link: String,
    val index: Int? = null,
) {
    fun withIndex(index: Int): LogEvent = copy(index = index)

    /** One event per position in [indices]. */
    fun withIndices(indices: IntRange): Array<LogEvent> = indices.map(::withIndex).toTypedArray()

    companion object {
        fun create(section: String, link: String): LogEvent = LogEvent(section, link)
    }
}

/**
 * Parameters naming a page.
 */
data class PageInfo(
    val pageType: String,
    val pageName: String,
) {
    fun params(): Map<String, String> = mapOf("pagetype" to pageType, "pagename" to pageName)

    fun withPair(pair: Pair<String, String>): Map<String, String> = params() + pair

    /** The page parameters with [extra] added; [extra] wins on a shared key. */
    fun merge(extra: Map<String, String>): Map<String, String> = params() + extra
}

/**
 * One send of the tracker: page parameters and the items viewed or tapped, or a named event.
 */
data class TrackedLog(
    val key: String,
    val kind: Kind,
    val params: Map<String, String>,
    val events: List<LogEvent>,
    val eventName: String? = null,
) {
    enum class Kind { CLICK, VIEW, EVENT }
}

/**
 * Sends user-action logs of one screen, named by [key].
 */
class Tracker private constructor(val key: String) {

    /** A tap on [event]. */
    fun send(event: LogEvent) = deliver(TrackedLog(key, TrackedLog.Kind.CLICK, emptyMap(), listOf(event)))

    /** Taps on [events] with the page parameters. */
    fun sendEvents(params: Map<String, String>, vararg events: LogEvent) =
        deliver(TrackedLog(key, TrackedLog.Kind.CLICK, params, events.toList()))

    /** The page was viewed with [events] shown on it. */
    fun sendAll(params: Map<String, String>, events: List<LogEvent>) =
        deliver(TrackedLog(key, TrackedLog.Kind.VIEW, params, events))

    /** A named event with its values. */
    fun sendEvent(name: String, params: Map<String, String>) =
        deliver(TrackedLog(key, TrackedLog.Kind.EVENT, params, emptyList(), name))

    private fun deliver(log: TrackedLog) = sink(log)

    companion object {
        /** Where logs go; logcat unless the host sets its log sender. */
        @Volatile
        var sink: (TrackedLog) -> Unit = { AppLogger.debug("track %s", it) }

        fun create(context: Context, key: String): Tracker = Tracker(key)
    }
}

/**
 * Screen views.
 */
object Analytics {
    fun sendScreen(screenName: String) {
        Tracker.sink(TrackedLog(screenName, TrackedLog.Kind.VIEW, emptyMap(), emptyList(), "screen"))
    }
}
