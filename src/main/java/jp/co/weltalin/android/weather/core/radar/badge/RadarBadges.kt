/*
 * Holds radar badges, each linking a mode string and id to a display label and a color.
 */
package jp.co.weltalin.android.weather.core.radar.badge

/**
 * レーダーのバッジデータ
 */
data class RadarBadges(
    val radarBadges: List<RadarBadge>,
) {
    data class RadarBadge(
        val mode: String,
        val id: String,
        val label: String,
        val color: BadgeColor,
    )

    enum class BadgeColor {
        ALERT,
        WARNING,
        INFORMATION;

        companion object {
            /**
             * This lookup ignores case and returns null for an unknown name, so it has no default.
             */
            fun findByName(name: String) = entries.find {
                it.name.equals(
                    other = name,
                    ignoreCase = true,
                )
            }
        }
    }

    companion object {
        /**
         * A shared empty instance: empty() always returns this same object.
         */
        private val EMPTY = RadarBadges(
            radarBadges = emptyList(),
        )

        fun empty(): RadarBadges = EMPTY
    }
}
