/*
 * Keeps a tab-separated list of serialized polygon logs in its own SharedPreferences file, fed by
 * the polygon listener. Appends, loads and clears share one lock so they do not interleave.
 */
package jp.co.weltalin.android.haas.debug.util

import android.content.Context
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import jp.co.weltalin.android.haas.debug.DebugApplication
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PolygonLog
import jp.co.weltalin.android.haas.storevisit.predict.polygon.util.HaasSdkSvPolygonState

internal object HaasPolygonLogManager {
    private const val LOGS_KEY = "result"
    private const val PREF_POLYGON_LOG_NAME = "haas_polygon_test"

    private val pref = DebugApplication.context.getSharedPreferences(PREF_POLYGON_LOG_NAME, Context.MODE_PRIVATE)
    private val lock = ReentrantLock()

    /**
     * Forwards each log to the private addData, so this listener is the only way entries are
     * added.
     */
    val listener = object : HaasSdkSvPolygonState.HaasSdkSvPolygonListener {
        override fun onLog(log: PolygonLog) {
            addData(log)
        }
    }

    /**
     * When toJson throws, runCatching yields null and the return leaves addData without writing;
     * withLock still releases the lock.
     */
    private fun addData(log: PolygonLog) {
        lock.withLock {
            val result = pref.getString(LOGS_KEY, "")?.let { logs ->
                if (logs == "") {
                    logs
                } else {
                    "$logs\t"
                }
            } ?: ""

            // A log that cannot be serialized is skipped
            runCatching { log.toJson() }.getOrNull()?.let { logJson ->
                pref.edit().run {
                    putString(LOGS_KEY, "$result$logJson")
                    apply()
                }
            } ?: return
        }
    }

    fun clearData() {
        lock.withLock { pref.edit().putString(LOGS_KEY, "").apply() }
    }

    fun loadData(): List<String> {
        lock.withLock {
            return pref.getString(LOGS_KEY, "")?.let { logs ->
                if (logs.isBlank()) {
                    emptyList()
                } else {
                    logs.split("\t")
                }
            } ?: emptyList()
        }
    }
}
