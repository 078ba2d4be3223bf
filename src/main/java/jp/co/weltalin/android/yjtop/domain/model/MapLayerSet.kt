/*
 * Describes a set of map image frames as one Serializable value: an observation value, the index
 * of the latest observed frame, the frame list and optional four-sided bounds. The nested Frame
 * and Entire types are Serializable too.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class MapLayerSet(
    val observation: Long,
    /**
     * 実際の画像素材リストの最新観測データのインデックス
     * 取得できない場合には-1となる
     */
    val observationIndex: Int,
    val frameList: List<Frame> = emptyList(),
    val entire: Entire? = null
) : Serializable {
    companion object {
        private const val serialVersionUID = 4593181806900139502L

        /**
         * Shared placeholder with observation 0, index -1 (the value meaning the index could not
         * be obtained), no frames and no bounds.
         */
        val EMPTY: MapLayerSet = MapLayerSet(0, -1, listOf(), null)
    }

    data class Frame(
        val timeString: String,
        val time: Long,
        val tileSet: String,
        val layer: String
    ) : Serializable {
        companion object {
            private const val serialVersionUID = -1438784293748813702L
        }
    }

    data class Entire(
        val west: Double,
        val south: Double,
        val east: Double,
        val north: Double
    ) : Serializable {
        companion object {
            private const val serialVersionUID = 7640624837229090892L
        }
    }
}
