/*
 * Thrown when an address cannot be resolved to a region, with a Reason telling which case occurred
 * and an optional cause.
 */
package jp.co.weltalin.android.weather.core.common.geocoder

/**
 * 住所情報から地域を取得する際の例外
 */
class GeocoderException(
    val reason: Reason,
    cause: Throwable? = null,
) : Exception(cause) {
    enum class Reason {
        /**
         * データがない場合
         */
        NO_DATA,

        /**
         * 日本国外の住所
         */
        FOREIGN_COUNTRY,

        /**
         * 国の名前以外の住所情報しかない場合
         */
        UNIDENTIFIABLE_ADDRESS
    }
}
