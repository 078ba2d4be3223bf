/*
 * Holds one tracking sample, with nested device, sensor and prediction entities, for kotlinx
 * serialization.
 */
package jp.co.weltalin.storevisit.encipher.entity

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding omit any field.
 */
@Serializable
data class TrackingDataEntity(
    val guid: String = "",
    val uuid: String = "",
    val ts: Long = 0,
    val device: DeviceEntity = DeviceEntity(),
    val sdkver: String = "",
    val option: Map<String, String> = mapOf(),
    val sensor: SensorEntity = SensorEntity(),
    val prediction: PredictionEntity = PredictionEntity()
)
