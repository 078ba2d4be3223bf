package jp.co.weltalin.storevisit.moment.common.entity

/** One measurement: time, activity, pressure, location and the Wi-Fi and BLE signals seen. */
interface PointInterface {
    val uuid: String
    val time: Long
    val activity: String
    val pressure: Double
    var gps: Gps?
    var wifi: List<Wifi>
    val ble: List<Ble>
}
