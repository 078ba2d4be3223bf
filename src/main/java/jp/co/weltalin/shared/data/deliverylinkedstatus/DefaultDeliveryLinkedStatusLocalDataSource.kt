/*
 * Keeps one DeliveryLinkedStatus per guid hash in a Preferences DataStore and exposes the status
 * for whichever hash was emitted last. emitGuidHash must be called first. Until then the status
 * flow emits nothing, and updateDeliveryLinkedStatus suspends waiting for a hash. Emitting a new
 * hash moves both reads and writes to that hash's key.
 */
package jp.co.weltalin.shared.data.deliverylinkedstatus

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import jp.co.weltalin.shared.datastore.api.model.DeliveryLinkedStatus
import jp.co.weltalin.shared.datastore.objectFlow
import jp.co.weltalin.shared.datastore.saveObject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal class DefaultDeliveryLinkedStatusLocalDataSource(
    private val ioDispatcher: CoroutineDispatcher,
    private val deliveryLinkedStatusDataStore: DataStore<Preferences>,
    ) : DeliveryLinkedStatusDataSource {

    /**
     * With replay = 1 the last hash is kept for new collectors and for first() in updates. There
     * is no initial value, so both wait until the first emit.
     */
    private val statusUpdates = MutableSharedFlow<String>(replay = 1)

    /**
     * distinctUntilChanged keeps a repeated emit of the same hash from restarting the read.
     * flatMapLatest cancels the previous hash's reading when a different hash arrives.
     */
    private val deliveryLinkedStatusFlow: Flow<DeliveryLinkedStatus> =
        statusUpdates.distinctUntilChanged().flatMapLatest { guidHash ->
            flow {
                emitAll(
                    deliveryLinkedStatusDataStore.objectFlow(
                        key = PreferencesKeys.DELIVERY_LINKED_STATUS.preferencesKey(guidHash),
                        serializer = DeliveryLinkedStatus.Companion.serializer(),
                        defaultValue = DeliveryLinkedStatus.Companion.empty,
                    )
                )
            }.flowOn(ioDispatcher)
        }


    override fun getDeliveryLinkedStatusFlow(): Flow<DeliveryLinkedStatus> = deliveryLinkedStatusFlow

    override suspend fun updateDeliveryLinkedStatus(value: DeliveryLinkedStatus) = withContext(ioDispatcher) {
        // Takes the replayed latest hash, so the value is written under the key of the most
        // recently emitted hash.
        val guidHash = statusUpdates.first()
        return@withContext deliveryLinkedStatusDataStore.saveObject(
            key = PreferencesKeys.DELIVERY_LINKED_STATUS.preferencesKey(guidHash),
            serializer = DeliveryLinkedStatus.Companion.serializer(),
            value = value
        )
    }

    override suspend fun emitGuidHash(guidHash: String) {
        statusUpdates.emit(guidHash)
    }

    enum class PreferencesKeys {
        DELIVERY_LINKED_STATUS;
        /**
         * The key is the guid followed by the enum name, all lowercased. For example, "AB12" gives
         * "ab12delivery_linked_status". Lowercasing also makes guids that differ only in case
         * share one key.
         */
        internal fun preferencesKey(guid: String) =
            stringPreferencesKey("$guid$name".lowercase())
    }

}
