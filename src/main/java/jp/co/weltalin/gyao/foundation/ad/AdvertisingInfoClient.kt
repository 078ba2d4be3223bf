package jp.co.weltalin.gyao.foundation.ad

/**
 * The device's advertising information.
 */
class AdvertisingInfoClient {

    data class Info(val deviceId: String, val limitAdTracking: Boolean)
}
