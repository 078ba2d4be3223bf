package jp.co.weltalin.android.yjtop.stream2.news

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/** The event logs of the news page: shown first, loaded, loaded again, hidden. */
object NewsTracker {
    private const val NAME = "st_news"

    fun startEvent() = CustomEvent(NAME, mapOf("act" to "start"))

    fun initialLoadEvent() = CustomEvent(NAME, mapOf("act" to "load"))

    fun reloadEvent() = CustomEvent(NAME, mapOf("act" to "reload"))

    fun hideEvent() = CustomEvent(NAME, mapOf("act" to "hide"))
}
