/*
 * Keeps a running record of area-prediction logs in private shared preferences for the debug app.
 * The listener receives each AreaLog and hands it to addData, which appends its JSON to one stored
 * string. loadData splits that string back into one JSON string per log, and clearData resets it.
 * All three hold the same ReentrantLock, so a read-append-write cannot interleave with another
 * call.
 */
package jp.co.weltalin.android.haas.debug.util

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import jp.co.weltalin.android.haas.debug.DebugApplication
import jp.co.weltalin.android.haas.storevisit.predict.area.HaasSdkSvAreaState
import jp.co.weltalin.android.haas.storevisit.predict.area.model.AreaLog

object HaasAreaLogManager {

    private const val PREF_AREA_LOG_NAME = "haas_area_test"
    private const val LOGS_KEY = "result"
    private val pref = (DebugApplication.context).getSharedPreferences(PREF_AREA_LOG_NAME, Context.MODE_PRIVATE)

    // Logs are kept as one tab-separated string; a log that fails to serialize is skipped
    private fun addData(log: AreaLog) {
        lock.withLock {
            val baseResult = pref.getString(LOGS_KEY, "") ?: ""
            pref.edit().apply {
                putString(
                    LOGS_KEY,
                    if (baseResult == "") {
                        // The bare return leaves addData before apply() runs, so nothing is
                        // written and the stored string keeps its earlier value.
                        runCatching { log.toJson() }.getOrNull() ?: return
                    } else {
                        val resultWithTab = baseResult + "\t"
                        runCatching { resultWithTab + log.toJson() }.getOrNull() ?: return
                    }
                )
            }.apply()
        }
    }

    fun clearData() {
        lock.withLock {
            pref.edit().apply {
                putString(LOGS_KEY, "")
            }.apply()
        }
    }

    fun loadData(): List<String> {
        lock.withLock {
            val list = pref.getString(LOGS_KEY, "") ?: return emptyList()
            // Splitting an empty string would yield one empty element, so that case is cut off
            // here; for example, "a\tb" splits into [a, b].
            if (list.isBlank()) {
                return emptyList()
            }
            return list.split("\t")
        }
    }

    private val lock = ReentrantLock()

    internal val listener = object : HaasSdkSvAreaState.HaasSdkSvAreaListener {
        override fun onLog(log: AreaLog) {
            addData(log)
        }
    }
}
