package jp.co.weltalin.android.yjtop.search

/**
 * What one visit of the search screen did, sent when it is left: how the word was entered
 * (`keyboard`, `voice`), where it came from (`srch`, `suggest`, `assist`, `history`), the launch event,
 * the vertical's link name and the visit's start and end (ms). Parameter names are ours.
 */
class SearchLogger {

    private val params = linkedMapOf<String, String>()

    fun setInputMethod(method: String) = set("method", method)

    fun setSource(source: String) = set("source", source)

    fun setEvent(event: String?) = set("event", event)

    fun setSlk(slk: String) = set("slk", slk)

    fun setStartTime(millis: Long) = set("start", millis.toString())

    fun setEndTime(millis: Long) = set("end", millis.toString())

    /** Forgets the visit (a new one starts). */
    fun reset() = params.clear()

    fun build(): Map<String, String> = LinkedHashMap(params)

    private fun set(key: String, value: String?) {
        if (value == null) params.remove(key) else params[key] = value
    }
}

/** The search session of this process: the history index counts searches within it. */
object SessionIds {
    private val id = java.util.UUID.randomUUID().toString()

    fun generate(): String = id
}

/** Whether a screen opened with `open_voice` keeps the extra (and opens voice search on every return): nothing in the tree keeps it. */
object OpenVoiceSettings {
    fun keepsOpenVoice(): Boolean = false
}
