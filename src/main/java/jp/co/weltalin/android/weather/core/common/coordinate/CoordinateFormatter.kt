/*
 * Encodes a point as a geohash by halving the longitude and latitude ranges in turn, one bit per
 * halving, and packs every five bits into one base-32 character. decode replays those bits to
 * rebuild both ranges and returns their centre.
 */
package jp.co.weltalin.android.weather.core.common.coordinate

/**
 * Geohash of coordinates: places in the same cell (about 150 m at 7 characters) share one text.
 */
object CoordinateFormatter {
    /**
     * The geohash alphabet: a character's index is its 5-bit value, so any other character, upper
     * case included, makes decode fail.
     */
    private const val BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz"
    private const val PRECISION = 7

    fun encode(latitude: Double, longitude: Double, precision: Int = PRECISION): String {
        var latRange = -90.0 to 90.0
        var lonRange = -180.0 to 180.0
        val hash = StringBuilder()
        var bit = 0
        var ch = 0
        var even = true
        // Bits alternate, starting with longitude, so 7 characters hold 18 longitude bits and 17
        // latitude bits. A precision of 0 or less gives an empty string.
        while (hash.length < precision) {
            if (even) {
                val mid = (lonRange.first + lonRange.second) / 2
                // For latitude 35.7 and longitude 139.7, the bits are lon 1 (≥0), lat 1 (≥0), lon
                // 1 (≥90), lat 0 (<45) and lon 1 (≥135). That is 11101, or 29, the character x.
                if (longitude >= mid) {
                    ch = ch or (1 shl (4 - bit)); lonRange = mid to lonRange.second
                } else {
                    lonRange = lonRange.first to mid
                }
            } else {
                val mid = (latRange.first + latRange.second) / 2
                if (latitude >= mid) {
                    ch = ch or (1 shl (4 - bit)); latRange = mid to latRange.second
                } else {
                    latRange = latRange.first to mid
                }
            }
            even = !even
            if (bit < 4) {
                bit++
            } else {
                // After the fifth bit, the character is written and both the bit counter and the
                // value restart.
                hash.append(BASE32[ch]); bit = 0; ch = 0
            }
        }
        return hash.toString()
    }

    fun format(latitude: Double, longitude: Double): String = encode(latitude, longitude)

    /** The center of the cell: (latitude, longitude). */
    fun decode(geohash: String): Pair<Double, Double> {
        var latRange = -90.0 to 90.0
        var lonRange = -180.0 to 180.0
        var even = true
        for (c in geohash) {
            val value = BASE32.indexOf(c)
            // A character outside the alphabet throws IllegalArgumentException.
            require(value >= 0) { "not a geohash: $geohash" }
            for (i in 4 downTo 0) {
                val on = (value shr i) and 1 == 1
                if (even) {
                    val mid = (lonRange.first + lonRange.second) / 2
                    lonRange = if (on) mid to lonRange.second else lonRange.first to mid
                } else {
                    val mid = (latRange.first + latRange.second) / 2
                    latRange = if (on) mid to latRange.second else latRange.first to mid
                }
                even = !even
            }
        }
        // Returns the centre of the final ranges; an empty hash gives (0.0, 0.0).
        return (latRange.first + latRange.second) / 2 to (lonRange.first + lonRange.second) / 2
    }
}
