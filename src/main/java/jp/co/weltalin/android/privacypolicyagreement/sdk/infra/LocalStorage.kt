/*
 * Persists, per guid, whether the privacy policy was agreed and when it was last displayed, in a
 * Preferences DataStore. Each value has its own guid-derived key, so several guids share one
 * store. Reads take the first snapshot of the data flow, and dates round-trip as strings through
 * the shared DateJsonAdapter format. Every failure is reported to ErrorReporter and swallowed:
 * reads return null, and writes return normally.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.infra

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import jp.co.weltalin.android.privacypolicyagreement.sdk.log.ErrorReporter
import java.util.Date
import jp.co.weltalin.android.privacypolicyagreement.sdk.infra.adapter.DateJsonAdapter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import jp.co.weltalin.android.privacypolicyagreement.sdk.log.Logger

/**
 * ローカルストレージにプライバシーポリシーに関するデータを読み書きするクラス
 */
internal class LocalStorage(
    private val logger: Logger,
    private val dataStore: DataStore<androidx.datastore.preferences.core.Preferences>
) {
    /**
     * Keys are the guid plus a fixed suffix, so guid "abc" maps to "abc_agreementStatus"; reads
     * and writes must pass the same guid.
     */
    private object PreferenceKeys {
        // 同意状況
        fun agreementStatusKey(guid: String) =
            booleanPreferencesKey("${guid}_agreementStatus")

        // 最終表示日
        fun lastDisplayedDateKey(guid: String) =
            stringPreferencesKey("${guid}_lastDisplayedDate")
    }

    suspend fun readAgreed(guid: String): Boolean? {
        return try {
            val preferences = dataStore.data
                .map { it[PreferenceKeys.agreementStatusKey(guid)] }
            // A missing key yields false, so null from this method only means the read threw.
            preferences.first() ?: false
        } catch (t: Throwable) {
            ErrorReporter.reportReadAgreedFailure()
            null
        }
    }

    suspend fun readLastDisplayedDate(guid: String): Date? {
        return try {
            val preferences = dataStore.data
                .map { it[PreferenceKeys.lastDisplayedDateKey(guid)] }
            // Null covers both a missing key and, through the catch, a stored string that the
            // format cannot parse.
            preferences.first()?.let { displayedDateStr ->
                DateJsonAdapter.dateFormat.parse(displayedDateStr)
            }
        } catch (t: Throwable) {
            ErrorReporter.reportReadLastDisplayedDateFailure()
            null
        }
    }

    suspend fun writeAgreed(guid: String) {
        try {
            dataStore.edit {
                // Only true is ever written, and nothing here resets the agreement.
                it[PreferenceKeys.agreementStatusKey(guid)] = true
            }
        } catch (t: Throwable) {
            ErrorReporter.reportWriteAgreedFailure()
        }
    }

    suspend fun writeLastDisplayedDate(lastDisplayedDate: Date, guid: String) {
        try {
            dataStore.edit {
                // Because formatting happens inside edit, a formatting failure is also caught and
                // reported.
                val lastDisplayedDateStr = DateJsonAdapter.dateFormat.format(lastDisplayedDate)
                it[PreferenceKeys.lastDisplayedDateKey(guid)] = lastDisplayedDateStr
            }
        } catch (t: Throwable) {
            ErrorReporter.reportWriteLastDisplayedDateFailure()
        }
    }
}
