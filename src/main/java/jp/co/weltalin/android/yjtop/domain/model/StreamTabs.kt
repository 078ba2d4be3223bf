/*
 * Holds the stream tab configuration as two lists, settings tabs and selectable tabs, in a form
 * that can go through Java serialization.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class StreamTabs(
    val settingTabList: List<SettingTab>,
    val tabList: List<Tab>
) : Serializable {
    companion object {
        /**
         * A fixed serialVersionUID makes serialization compare this value rather than one computed
         * from the class shape.
         */
        private const val serialVersionUID = -69L
    }

    /**
     * Per-tab settings, including ad unit, timeline id, version and the error text and image to
     * show.
     */
    data class SettingTab(
        val adUnitId: String,
        val editorsPicksTimelineId: Int,
        val id: String,
        val name: String,
        val ultId: String,
        val tabVersion: Int,
        val errorText: String,
        val errorImageUrl: String
    ) : Serializable {
        companion object {
            private const val serialVersionUID = -16239118639313L
        }
    }

    /**
     * The nested types must be Serializable too, since a StreamTabs serializes the lists holding
     * them.
     */
    data class Tab(
        val id: String,
        val imageUrl: String,
        val isChecked: Boolean,
        val name: String,
        val rectangleImageUrl: String,
        val ultId: String
    ) : Serializable {
        companion object {
            private const val serialVersionUID = -14L
        }
    }
}
