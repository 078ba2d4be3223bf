package jp.co.weltalin.android.haas.storevisit.predict.common.model

/**
 * GPS情報
 * @property time 位置情報の位置時刻
 * @property lat 緯度
 * @property lng 経度
 * @property accuracy 推定真の半径
 * @property altitude 高度
 * @property speed 速度
 */
data class GpsData(
    val time: Long,
    val lat: Double,
    val lng: Double,
    val accuracy: Float,
    val altitude: Double,
    val speed: Float,
)
