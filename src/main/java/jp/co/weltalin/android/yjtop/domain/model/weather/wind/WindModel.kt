/*
 * Maps wire strings to wind model constants; of returns the constant with that exact string or
 * throws ParseError.
 */
package jp.co.weltalin.android.yjtop.domain.model.weather.wind

enum class WindModel(val value: String) {
    MSM("msm"),
    GSM("gsm");

    companion object {

        @Throws(ParseError::class)
        fun of(value: String): WindModel {
            // The match is exact and case-sensitive, so "msm" gives MSM but "MSM" throws.
            return values().find { it.value == value } ?: throw ParseError("$value is not WindModel.")
        }
    }

    class ParseError(message: String) : Exception(message)
}
