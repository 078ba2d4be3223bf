package jp.co.weltalin.shared.network.api.model.deliverylinkedstatus

import kotlinx.serialization.Serializable

/**
 * The delivery-link API's answer: per carrier, whether its link with the user's account is near
 * its expiry or has expired, and when it expires (epoch seconds).
 */
@Serializable
data class DeliveryLinkedStatusResponse(
    val yamato: RemoteStatus? = null,
    val sagawa: RemoteStatus? = null,
)

@Serializable
data class RemoteStatus(
    val isNear: Boolean,
    val isExpired: Boolean? = null,
    val expiration: Long? = null,
)
