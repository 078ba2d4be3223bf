package jp.co.weltalin.android.customlog

import android.content.Context
import android.util.Log

/**
 * Sends events of the custom log, tagged with the device's EI cookie and the logger's user agent.
 */
class CustomLogSender(context: Context) {
    private val eiCookieManager = CustomLogEICookieManager(context)

    fun logEvent(eventName: String, params: Map<String, String>) {
        check(CustomLogger.getInstance().isStarted) { "CustomLogger is not started" }
        Log.i(TAG, "$eventName $params eic=${eiCookieManager.getEICookie()} ua=${CustomLogger.getInstance().userAgent}")
    }

    private companion object {
        const val TAG = "CustomLog"
    }
}
