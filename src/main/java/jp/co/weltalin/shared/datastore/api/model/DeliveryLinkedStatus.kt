/*
 * Serializable snapshot of delivery-link state, mapping string keys to a Linked or NotLinked
 * status, with a shared empty instance.
 */
package jp.co.weltalin.shared.datastore.api.model

import kotlinx.serialization.Serializable

@Serializable
data class DeliveryLinkedStatus(
    val map: Map<String, Status>,
) {
    @Serializable
    enum class Company(val key: String) {
        YAMATO("yamato"),
        SAGAWA("sagawa"),
    }

    @Serializable
    sealed class Status {
        @Serializable
        data class NotLinked(
            val shouldShowExpired: Boolean?,
            val expiration: Long?,
            val lastCheckedEpoch: Long,
        ) : Status()

        @Serializable
        data class Linked(
            val shouldShowNearExpired: Boolean,
            val expiration: Long,
        ) : Status()
    }

    companion object {
        /**
         * Holds no entries.
         */
        val empty: DeliveryLinkedStatus = DeliveryLinkedStatus(emptyMap())
    }
}
