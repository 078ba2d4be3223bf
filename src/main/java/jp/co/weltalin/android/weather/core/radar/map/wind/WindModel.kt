/*
 * Parses wind model identifiers from their lowercase string values.
 */
package jp.co.weltalin.android.weather.core.radar.map.wind

enum class WindModel(
    val value: String,
) {
    MSM("msm"),
    GSM("gsm");

    class ParseError(message: String) : Exception(message)

    companion object {
        /**
         * Matches the value exactly, so "msm" gives MSM while "MSM" throws ParseError.
         */
        fun fromValue(value: String) = WindModel
            .entries
            .find { it.value == value }
            ?: throw ParseError("$value is not WindModel.")
    }
}
