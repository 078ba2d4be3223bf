/*
 * Stores two settings objects in one Preferences DataStore, each serialized under its own string
 * key, and exposes each one as a Flow built with objectFlow and a default value. Writes go through
 * saveObject on the injected IO dispatcher. Each read flow and its matching update method must use
 * the same key and serializer, or the flow will not see what was written. The two settings share
 * one DataStore but never share a key.
 */
package jp.co.weltalin.shared.data.quickinfo

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import jp.co.weltalin.shared.datastore.api.model.TransitBucket
import jp.co.weltalin.shared.datastore.api.model.QuickInfoSettings
import jp.co.weltalin.shared.datastore.objectFlow
import jp.co.weltalin.shared.datastore.saveObject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class DefaultQuickInfoLocalDataSource(
    private val ioDispatcher: CoroutineDispatcher,
    private val quickInfoDataStore: DataStore<Preferences>
) : QuickInfoLocalDataSource {
    /**
     * Renaming a constant changes the stored key, so values saved under the old name would no
     * longer be read. For example, QUICK_INFO_PAYPAY_STATUS is stored as quick_info_paypay_status.
     */
    enum class PreferencesKeys {
        QUICK_INFO_PAYPAY_STATUS,
        QUICK_INFO_TRANSIT_REGISTRATION_AUTO_FETCH_ENABLED;

        // The stored key is the lower-cased constant name.
        val preferencesKey: Preferences.Key<String>
            get() = stringPreferencesKey(name.lowercase())
    }

    /**
     * This pairs with updateTransitRegistrationAutoFetch, which must keep the same key and
     * TransitBucket serializer.
     */
    override val transitRegistrationAutoFetchFlow: Flow<TransitBucket> =
        quickInfoDataStore.objectFlow(
            key = PreferencesKeys.QUICK_INFO_TRANSIT_REGISTRATION_AUTO_FETCH_ENABLED.preferencesKey,
            serializer = TransitBucket.serializer(),
            defaultValue = TransitBucket.defaultValue()
        )

    override suspend fun updateTransitRegistrationAutoFetch(value: TransitBucket) {
        // withContext runs the serialization and write on ioDispatcher and suspends the caller
        // until saveObject returns.
        withContext(ioDispatcher) {
            quickInfoDataStore.saveObject(
                key = PreferencesKeys.QUICK_INFO_TRANSIT_REGISTRATION_AUTO_FETCH_ENABLED.preferencesKey,
                serializer = TransitBucket.serializer(),
                value = value
            )
        }
    }

    /**
     * This key and QuickInfoSettings.serializer() must match those in updatePayPayStatus, or this flow will
     * not read what was saved.
     */
    override val payPayStatusFlow: Flow<QuickInfoSettings> =
        quickInfoDataStore.objectFlow(
            key = PreferencesKeys.QUICK_INFO_PAYPAY_STATUS.preferencesKey,
            serializer = QuickInfoSettings.serializer(),
            defaultValue = QuickInfoSettings.defaultValue()
        )

    /**
     * This is the writer for payPayStatusFlow, and it uses the same key, serializer and dispatcher
     * switch as the transit update.
     */
    override suspend fun updatePayPayStatus(value: QuickInfoSettings) {
        withContext(ioDispatcher) {
            quickInfoDataStore.saveObject(
                key = PreferencesKeys.QUICK_INFO_PAYPAY_STATUS.preferencesKey,
                serializer = QuickInfoSettings.serializer(),
                value = value
            )
        }
    }
}
