package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

class Campaign(
        val pattern: Pattern,
        val url: String,
        val text: String,
        val copyright: String,
        val position: Int,
        val category: StreamCategory,
        val imageUrl: String, // 画像URL
        val imageWidth: Float, // 画像横
        val imageHeight: Float, // 画像縦
        val positionId: String, // 広告枠ID
        val scenarioId: Int, // 広告シナリオID
        val offerId: Int, // 広告計上ID
        val aggregateId: Int, // 集計用ID
        val kaleidoId: String // kaleido用のID
): Serializable {

    init {
        // Only IMAGE_AND_TEXT is checked: such a campaign with text "" makes require throw
        // IllegalArgumentException, while a BANNER with empty text is accepted.
        if (pattern == Pattern.IMAGE_AND_TEXT) {
            require(0 < text.length) { "text must not be empty (when pattern is Normal)" }
            require(0 < copyright.length) { "copyright must not be empty (when pattern is Normal)" }
        }
    }

    companion object {
        private const val serialVersionUID: Long = -1758877
    }

    enum class Pattern(private val value: String) {
        BANNER("1"), IMAGE_AND_TEXT("2"), LARGE_IMAGE("3");

        fun getValue(): String = value

        companion object {

            /**
             * Scans the three variants in order; "2" gives IMAGE_AND_TEXT, and an unknown code
             * such as "4" returns null instead of throwing.
             */
            fun from(value: String): Pattern? {
                for (p in Pattern.values()) {
                    if (p.getValue() == value) return p
                }
                return null
            }
        }
    }
}
