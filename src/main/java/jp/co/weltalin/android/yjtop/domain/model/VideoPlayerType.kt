/*
 * Maps a player identifier string to an enum constant; null or any value that matches no constant
 * becomes UNKNOWN.
 */
package jp.co.weltalin.android.yjtop.domain.model

enum class VideoPlayerType(@JvmField val value: String) {
    YVP("yvp"),
    GYAO("gyao"),
    UNKNOWN("");

    companion object {
        @JvmStatic
        fun of(value: String?): VideoPlayerType {
            return values().firstOrNull { it.value == value } ?: UNKNOWN
        }
    }
}
