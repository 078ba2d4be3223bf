/*
 * Serializable enum with a fixed serial name. Its constant names are the values written to JSON.
 */
package jp.co.weltalin.shared.datastore.api.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("jp.co.weltalin.shared.datastore.api.model.DebugSettings.UserVariationDataType")
enum class UserVariationDataType {
    DEFAULT,
    INFEED,
    INFEED_VIDEO,
    IMAGE,
}
