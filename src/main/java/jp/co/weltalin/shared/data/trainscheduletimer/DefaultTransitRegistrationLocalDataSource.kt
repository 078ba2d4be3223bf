/*
 * Keeps a single TransitRegistration in a Preferences DataStore and exposes it as a Flow. Reads
 * and writes use the same string key, so a value passed to updateTransitRegistration is stored
 * where the observed flow reads from. Writes run on the injected dispatcher.
 */
package jp.co.weltalin.shared.data.trainscheduletimer

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import jp.co.weltalin.shared.datastore.objectFlow
import jp.co.weltalin.shared.datastore.saveObject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import jp.co.weltalin.shared.datastore.api.model.TransitRegistration

class DefaultTransitRegistrationLocalDataSource(
    ioDispatcher: CoroutineDispatcher,
    transitRegistrationDataStore: DataStore<Preferences>
) : TransitRegistrationLocalDataSource {
    private val dispatcher = ioDispatcher
    private val dataStore = transitRegistrationDataStore
    /**
     * Built once per instance, so every caller of observeRegistration gets this same Flow object
     * rather than a new one.
     */
    private val registrationFlow =
        dataStore.objectFlow(
            PreferencesKeys.MY_TRAIN_SCHEDULE_TIMER_QUICK_INFO_LIST.preferencesKey,
            TransitRegistration.serializer(),
            TransitRegistration.defaultValue()
        )

    override fun observeRegistration(): Flow<TransitRegistration> = registrationFlow

    enum class PreferencesKeys {
        MY_TRAIN_SCHEDULE_TIMER_QUICK_INFO_LIST;

        // The stored key is the enum name in lower case.
        val preferencesKey: Preferences.Key<String>
            get() = stringPreferencesKey(name.lowercase())
    }

    /**
     * Returns only after the saveObject call inside withContext returns, and the work runs on the
     * injected dispatcher whatever context the caller is on.
     */
    override suspend fun updateTransitRegistration(value: TransitRegistration) {
        withContext(dispatcher) {
            dataStore.saveObject(
                PreferencesKeys.MY_TRAIN_SCHEDULE_TIMER_QUICK_INFO_LIST.preferencesKey,
                TransitRegistration.serializer(),
                value
            )
        }
    }
}
