/*
 * Serializable enum with a fixed serial name. Values are written to JSON as the constant name, so
 * renaming or removing a constant makes saved data undecodable.
 */
package jp.co.weltalin.shared.datastore.api.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("jp.co.weltalin.shared.datastore.api.model.DebugSettings.AssistDeliveryLinkedStatusDataType")
enum class AssistDeliveryLinkedStatusDataType {
    DEFAULT,
    YAMATO_EXPIRED,
    YAMATO_NEAR_EXPIRED,
    SAGAWA_EXPIRED,
    SAGAWA_NEAR_EXPIRED,
    ALL_EXPIRED,
    ALL_NEAR_EXPIRED,
    ERROR,
}
