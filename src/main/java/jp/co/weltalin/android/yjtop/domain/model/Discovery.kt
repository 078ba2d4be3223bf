/*
 * Holds a serializable snapshot of discovery content keyed by string. Each Result bundles a tool
 * name with weather labels, corner icons and horoscopes. Labels and icons carry light and dark
 * image URLs, a priority and key-value log options.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class Discovery(
    val results: Map<String, Result>
) : Serializable {
    companion object {
        /**
         * Fixed stream version: changing it makes instances serialized under the old value fail to
         * deserialize.
         */
        private const val serialVersionUID = -10896L
    }

    /**
     * Every nested type is Serializable because serializing a Discovery also writes each object
     * its fields reach.
     */
    data class Result(
        val toolName: String,
        val bottomWeatherLabels: List<BottomWeatherLabel>,
        val bottomRightIcons: List<BottomRightIcon>,
        val horoscopes: List<Horoscope>
    ) : Serializable {
        companion object {
            private const val serialVersionUID = -63L
        }
    }

    data class BottomWeatherLabel(
        val imageUrl: String,
        val darkImageUrl: String,
        val message: String,
        val priority: Int,
        val logOptions: List<LogOption>
    ) : Serializable {
        companion object {
            private const val serialVersionUID = -126L
        }
    }

    data class BottomRightIcon(
        val imageUrl: String,
        val darkImageUrl: String,
        val priority: Int,
        val logOptions: List<LogOption>
    ) : Serializable {
        companion object {
            private const val serialVersionUID = -4970966L
        }
    }

    /**
     * Serializing a Horoscope also needs its AstrologyCode value to be serializable, or writing
     * fails.
     */
    data class Horoscope(
        val astrologyCode: AstrologyCode,
        val url: String,
        val score: String
    ) : Serializable {
        companion object {
            private const val serialVersionUID = -32911424080117L
        }
    }

    data class LogOption(
        val key: String,
        val value: String
    ) : Serializable {
        companion object {
            private const val serialVersionUID = -4040667L
        }
    }
}
