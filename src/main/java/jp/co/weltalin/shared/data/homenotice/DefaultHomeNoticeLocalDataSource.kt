/*
 * Persists and observes the home-notice AssistCalendar in a Preferences DataStore, stored as a
 * serialized object under a single string key. Reads go through one flow built at construction,
 * and writes replace the value under the same key, so observers of that flow see saved updates.
 */
package jp.co.weltalin.shared.data.homenotice

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import jp.co.weltalin.shared.datastore.objectFlow
import jp.co.weltalin.shared.datastore.saveObject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import jp.co.weltalin.shared.datastore.api.model.AssistCalendar

internal class DefaultHomeNoticeLocalDataSource(
    private val ioDispatcher: CoroutineDispatcher,
    private val homeNoticeDataStore: DataStore<Preferences>
) : HomeNoticeLocalDataSource {
    enum class PreferencesKeys {
        HN_ASSIST_CALENDER,
        ;

        /**
         * The stored key is the constant name in lowercase, so renaming the constant changes the
         * key and previously saved data would no longer be found under it.
         */
        val preferencesKey get() = stringPreferencesKey(name.lowercase())
    }

    /**
     * Built once per instance, so every caller of observeAssistCalendar shares this same Flow
     * object rather than getting a new one.
     */
    private val assistCalendarFlow = homeNoticeDataStore.objectFlow(
        PreferencesKeys.HN_ASSIST_CALENDER.preferencesKey,
        AssistCalendar.serializer(),
        AssistCalendar.default()
    )

    override fun observeAssistCalendar(): Flow<AssistCalendar> = assistCalendarFlow

    override suspend fun updateHomeNoticeAssistCalender(value: AssistCalendar) {
        // Runs the write on the injected dispatcher and suspends the caller until the save
        // returns.
        withContext(ioDispatcher) {
            homeNoticeDataStore.saveObject(
                PreferencesKeys.HN_ASSIST_CALENDER.preferencesKey,
                AssistCalendar.serializer(),
                value
            )
        }
    }
}
