/*
 * Records SDK state changes as readable text entries in a private SharedPreferences file so the
 * debug app can show them later. Every callback of the shared listener forwards to addData, which
 * under one lock reads the stored string, appends a timestamped entry and writes the whole string
 * back. loadData splits that string back into entries and clearData empties it. All three take the
 * same lock, so within this process an append cannot interleave with another append, a load or a
 * clear.
 */
package jp.co.weltalin.android.haas.debug.util

import android.content.Context
import android.text.format.DateFormat
import java.util.Date
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import jp.co.weltalin.android.haas.agoop.util.AgoopSendStatusType
import jp.co.weltalin.android.haas.core.util.BaseServiceType
import jp.co.weltalin.android.haas.debug.DebugApplication
import jp.co.weltalin.android.haas.location.util.HaasLastLocationStatusType
import jp.co.weltalin.android.haas.location.util.HaasSaveStatusType
import jp.co.weltalin.android.haas.location.util.HaasSecureSendStatusType
import jp.co.weltalin.android.haas.location.util.HaasSendStatusType
import jp.co.weltalin.android.haas.location.util.HaasSensorEventSaveStatusType
import jp.co.weltalin.android.haas.location.util.HaasSensorEventStatusType
import jp.co.weltalin.android.haas.location.util.HaasSurroundingStatusType
import jp.co.weltalin.android.haas.location.util.HaasUserBasicInfoStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.ClearLocationStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SaveLocationStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvAreaStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvPolygonStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSaveLocationStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSavePointStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSendPointStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvStartStoreGeofenceStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvStopStoreGeofenceStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSurroundingStatusType
import jp.co.weltalin.android.haas.util.CheckLocationOptInStatusType
import jp.co.weltalin.android.haas.util.ForceStopStatusType
import jp.co.weltalin.android.haas.util.HaasSdkState

internal object HaasLogManager {

    private const val LOGS_KEY = "result"
    private const val PREF_NAME = "haas_test"

    /**
     * Resolved on first access to this object, so DebugApplication.context has to be available by
     * then.
     */
    private val pref = DebugApplication.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    /**
     * Guards the read-modify-write in addData; without it two threads could read the same old
     * string and one of their entries would be lost.
     */
    private val lock = ReentrantLock()

    /**
     * Each typed status overload reduces its arguments to the service's value string and the
     * status's value string, so every status kind is stored in the same entry format.
     */
    val listener = object : HaasSdkState.HaasSdkStateListener {
        override fun onChanged(stateId: Int, service: BaseServiceType, status: AgoopSendStatusType, date: Date) {
            addData(stateId, service.value, status.value, date)
        }

        override fun onChanged(stateId: Int, service: BaseServiceType, status: HaasLastLocationStatusType, date: Date) {
            addData(stateId, service.value, status.value, date)
        }

        override fun onChanged(stateId: Int, service: BaseServiceType, status: HaasSaveStatusType, date: Date) {
            addData(stateId, service.value, status.value, date)
        }

        override fun onChanged(stateId: Int, service: BaseServiceType, status: HaasSecureSendStatusType, date: Date) {
            addData(stateId, service.value, status.value, date)
        }

        override fun onChanged(stateId: Int, service: BaseServiceType, status: HaasSendStatusType, date: Date) {
            addData(stateId, service.value, status.value, date)
        }

        override fun onChanged(stateId: Int, service: BaseServiceType, status: HaasSensorEventSaveStatusType, date: Date) {
            addData(stateId, service.value, status.value, date)
        }

        override fun onChanged(stateId: Int, service: BaseServiceType, status: HaasSensorEventStatusType, date: Date) {
            addData(stateId, service.value, status.value, date)
        }

        override fun onChanged(stateId: Int, service: BaseServiceType, status: HaasSurroundingStatusType, date: Date) {
            addData(stateId, service.value, status.value, date)
        }

        override fun onChanged(stateId: Int, service: BaseServiceType, status: HaasUserBasicInfoStatusType, date: Date) {
            addData(stateId, service.value, status.value, date)
        }

        override fun onChanged(stateId: Int, service: BaseServiceType, status: ClearLocationStatusType, date: Date) {
            addData(stateId, service.value, status.value, date)
        }

        override fun onChanged(stateId: Int, service: BaseServiceType, status: SaveLocationStatusType, date: Date) {
            addData(stateId, service.value, status.value, date)
        }

        override fun onChanged(stateId: Int, service: BaseServiceType, status: SvAreaStatusType, date: Date) {
            addData(stateId, service.value, status.value, date)
        }

        override fun onChanged(stateId: Int, service: BaseServiceType, status: SvPolygonStatusType, date: Date) {
            addData(stateId, service.value, status.value, date)
        }

        override fun onChanged(stateId: Int, service: BaseServiceType, status: SvSaveLocationStatusType, date: Date) {
            addData(stateId, service.value, status.value, date)
        }

        override fun onChanged(stateId: Int, service: BaseServiceType, status: SvSavePointStatusType, date: Date) {
            addData(stateId, service.value, status.value, date)
        }

        override fun onChanged(stateId: Int, service: BaseServiceType, status: SvSendPointStatusType, date: Date) {
            addData(stateId, service.value, status.value, date)
        }

        override fun onChanged(stateId: Int, service: BaseServiceType, status: SvStartStoreGeofenceStatusType, date: Date) {
            addData(stateId, service.value, status.value, date)
        }

        override fun onChanged(stateId: Int, service: BaseServiceType, status: SvStopStoreGeofenceStatusType, date: Date) {
            addData(stateId, service.value, status.value, date)
        }

        override fun onChanged(stateId: Int, service: BaseServiceType, status: SvSurroundingStatusType, date: Date) {
            addData(stateId, service.value, status.value, date)
        }

        override fun onChanged(stateId: Int, service: BaseServiceType, status: CheckLocationOptInStatusType, date: Date) {
            addData(stateId, service.value, status.value, date)
        }

        override fun onChanged(stateId: Int, service: BaseServiceType, status: ForceStopStatusType, date: Date) {
            addData(stateId, service.value, status.value, date)
        }

        // Sent callbacks carry no status type, so the message text is built here from a fixed
        // prefix and the saved time, formatted the same way as the entry time.
        override fun onSentLocation(stateId: Int, service: BaseServiceType, savedTime: Date, date: Date) {
            addData(stateId, service.value, "onSentHaas. ${savedTime.time.toDateString()}", date)
        }

        override fun onSentPoint(stateId: Int, service: BaseServiceType, savedTime: Date, date: Date) {
            addData(stateId, service.value, "onSentSv. ${savedTime.time.toDateString()}", date)
        }
    }

    /**
     * Formats epoch milliseconds as year/month/day and 24-hour time with seconds, using Android's
     * DateFormat in the device's default time zone.
     */
    private fun Long.toDateString(): String {
        return DateFormat.format("yyyy/MM/dd HH:mm:ss", this).toString()
    }

    /**
     * Public, so callers outside the listener can also add entries with any service and status
     * text.
     */
    fun addData(stateId: Int, service: String, status: String, date: Date) {
        lock.withLock {
            // When nothing is stored yet, the string stays empty so the first entry gets no
            // leading comma; otherwise a comma is appended as the separator that loadData splits
            // on.
            val result = pref.getString(LOGS_KEY, "")?.let { logs ->
                if (logs == "") {
                    logs
                } else {
                    "$logs,"
                }
            } ?: ""

            // An entry is the formatted time, then the state id and service joined by a hyphen in
            // brackets, a line break, then the status; stateId 7 with service value svc gives
            // '<time> [7-svc]' with the status on the next line.
            val newResult = result +
                    date.time.toDateString() +
                    " [" + stateId + '-' + service + ']' +
                    '\n' +
                    status

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the next read under the lock already sees this entry.
            pref.edit().run {
                putString(LOGS_KEY, newResult)
                apply()
            }
        }
    }

    /**
     * Stores an empty string rather than removing the key; addData and loadData both treat an
     * empty string as no entries.
     */
    fun clearData() {
        lock.withLock {
            pref.edit().run {
                putString(LOGS_KEY, "")
                apply()
            }
        }
    }

    /**
     * Splitting an empty string would yield one empty element, so that case returns an empty list
     * instead; otherwise entries come back in the order they were added.
     */
    fun loadData(): List<String> {
        lock.withLock {
            return pref.getString(LOGS_KEY, "")?.let { logs ->
                if (logs == "") {
                    emptyList()
                } else {
                    logs.split(",")
                }
            } ?: emptyList()
        }
    }
}
