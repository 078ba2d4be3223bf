package jp.co.weltalin.shared.data.deliverylinkedstatus

import jp.co.weltalin.shared.data.deliverylinkedstatus.model.DeliveryLinkedStatus
import jp.co.weltalin.shared.network.api.model.deliverylinkedstatus.DeliveryLinkedStatusResponse
import kotlinx.coroutines.flow.Flow
import jp.co.weltalin.shared.datastore.api.model.DeliveryLinkedStatus as LocalDeliveryLinkedStatus

interface DeliveryLinkedStatusRemoteDataSource {
    suspend fun authLoad(forceRefresh: Boolean): DeliveryLinkedStatusResponse
}

/** The carriers' link states kept on the device, one set per user (by guid hash). */
interface DeliveryLinkedStatusDataSource {
    fun getDeliveryLinkedStatusFlow(): Flow<LocalDeliveryLinkedStatus>

    suspend fun updateDeliveryLinkedStatus(value: LocalDeliveryLinkedStatus)

    /** Switches to the user with this guid hash. */
    suspend fun emitGuidHash(guidHash: String)
}

interface DeliveryLinkedStatusRepository {
    /** The link notice to show, or null for none. */
    fun getDeliveryLinkedStatusFlow(): Flow<DeliveryLinkedStatus?>

    suspend fun closeDeliveryLinkedStatus(deliveryLinkedStatus: DeliveryLinkedStatus)

    suspend fun refresh(forceRefresh: Boolean)
}
