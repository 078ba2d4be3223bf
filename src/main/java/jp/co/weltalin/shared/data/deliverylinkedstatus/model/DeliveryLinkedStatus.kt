/*
 * Shipping-carrier link states, each carrier having a near-expired and an expired value.
 */
package jp.co.weltalin.shared.data.deliverylinkedstatus.model

enum class DeliveryLinkedStatus {
    YAMATO_NEAR_EXPIRED,
    YAMATO_EXPIRED,
    SAGAWA_NEAR_EXPIRED,
    SAGAWA_EXPIRED
}
