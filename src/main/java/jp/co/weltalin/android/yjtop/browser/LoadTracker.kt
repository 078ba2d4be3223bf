package jp.co.weltalin.android.yjtop.browser

import android.os.SystemClock
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2

/**
 * Times one page load of a tab, from [start] to [send], and logs its outcome ("ok", an error code,
 * or nothing when the screen left first) with the load's time. Used once: a sent tracker sends no more.
 */
class LoadTracker(private val params: Map<String, String> = emptyMap()) {
    private var tabId = -1L
    private var startedAt = 0L
    private var sent = false

    fun start(tabId: Long) {
        this.tabId = tabId
        startedAt = SystemClock.elapsedRealtime()
    }

    fun isTracking(tabId: Long): Boolean = !sent && startedAt != 0L && this.tabId == tabId

    fun send(url: String?, result: String?) {
        if (sent || startedAt == 0L) return
        sent = true
        val elapsed = (SystemClock.elapsedRealtime() - startedAt).toString()
        ServiceLogger2.log(CustomEvent.create("browser_load", params + mapOf("url" to url, "result" to result, "time" to elapsed)))
    }
}
