/*
 * Holds a list of horoscope entries, each with an id, name, link, score, ranking and summary. Data
 * classes give value equality, and both are serializable under fixed version IDs.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class Horoscopes(val list: List<Data>) : Serializable {
    data class Data(
            val id: Int,
            val name: String,
            val url: String,
            val score: Float,
            val ranking: Int,
            val summary: String
    ) : Serializable {
        companion object {
            private const val serialVersionUID: Long = -34
        }
    }

    companion object {
        private const val serialVersionUID: Long = -13769
    }
}
