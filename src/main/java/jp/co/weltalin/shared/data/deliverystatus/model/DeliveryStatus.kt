/*
 * Lists delivery states: near expired and expired, for each of two sources.
 */
package jp.co.weltalin.shared.data.deliverystatus.model

enum class DeliveryStatus {
    YAMATO_NEAR_EXPIRED,

    YAMATO_EXPIRED,

    SAGAWA_NEAR_EXPIRED,

    SAGAWA_EXPIRED,
}
