package jp.co.weltalin.android.yjtop.domain.model

/**
 * The user's zodiac sign for the fortune tool. [value] is the sign id the servers use (1..12 in
 * zodiac order from aries); NONE (0) means no sign is chosen. The order of the entries is the
 * order of the fortune setting list, so a list position is also a value.
 */
enum class AstrologyCode(val value: Int) {
    NONE(0),
    ARIES(1),
    TAURUS(2),
    GEMINI(3),
    CANCER(4),
    LEO(5),
    VIRGO(6),
    LIBRA(7),
    SCORPIO(8),
    SAGITTARIUS(9),
    CAPRICORN(10),
    AQUARIUS(11),
    PISCES(12);

    companion object {
        /** The sign with this id; NONE for an id outside 1..12. */
        @JvmStatic
        fun create(value: Int): AstrologyCode = entries.firstOrNull { it.value == value } ?: NONE
    }
}
