/*
 * Immutable record of one tracking sample, holding device, sensor and prediction parts; every
 * property has a default, so an instance can be built with no arguments.
 */
package jp.co.weltalin.storevisit.entity

data class TrackingDataEntity (
        val guid: String = "",
        val uuid: String = "",
        val ts: Long = 0,
        val device: DeviceEntity = DeviceEntity(),
        val sdkver: String = "",
        val option: Map<String, String> = emptyMap(),
        val sensor: SensorEntity = SensorEntity(),
        val prediction: PredictionEntity = PredictionEntity()
)
