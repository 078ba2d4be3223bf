package jp.co.weltalin.android.yjtop.browser.page

import java.util.concurrent.TimeUnit

/** When a page was last shown: due a reload [UPDATE_INTERVAL] after it, stale [EXPIRY] after it. */
class BrowserPageStateHolder {
    private var timestamp = 0L

    fun updateTimestamp(millis: Long) {
        timestamp = millis
    }

    fun isTimeToUpdate(now: Long) = now - timestamp >= UPDATE_INTERVAL

    fun isExpired(now: Long) = now - timestamp >= EXPIRY

    private companion object {
        val UPDATE_INTERVAL = TimeUnit.MINUTES.toMillis(10)
        val EXPIRY = TimeUnit.HOURS.toMillis(1)
    }
}
