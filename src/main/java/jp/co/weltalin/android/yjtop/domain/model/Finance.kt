/*
 * Carries one price snapshot for two market indices under a single price time, keeping every
 * figure as a string. Each price's direction is a ChangeColor decoded from an integer.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class Finance(
    val priceTime: String,
    val nikkei: Price,
    val nyDow: Price
) : Serializable {
    companion object {
        @Suppress("MagicNumber")
        private const val serialVersionUID = -957847184319954039L
    }

    data class Price(
        val name: String,
        val price: String,
        val changePrice: String,
        val changeRate: String,
        val changeColor: ChangeColor
    ) : Serializable {
        companion object {
            @Suppress("MagicNumber")
            private const val serialVersionUID = -6916499456365517808L
        }

        enum class ChangeColor {
            NEGATIVE, ZERO, POSITIVE, UNKNOWN;

            companion object {
                @Suppress("MagicNumber")
                fun from(value: Int): ChangeColor {
                    // Only exactly -1, 0 and 1 map to a sign. Any other input, such as 2 or -5,
                    // gives UNKNOWN rather than throwing.
                    return when (value) {
                        -1 -> NEGATIVE
                        0 -> ZERO
                        1 -> POSITIVE
                        else -> UNKNOWN
                    }
                }
            }
        }
    }
}
