package jp.co.weltalin.android.haas.storevisit.common.util

/**
 * What was found around a store-visit point. [value] is the name shown in the debug log.
 */
enum class SvSurroundingStatusType {
    GpsNull,
    GpsNotNull,
    WifiNull,
    WifiNotNull,
    MySpot;

    val value: String get() = name
}
