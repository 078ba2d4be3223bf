/*
 * Maps the stream tabs answer into two lists held side by side: the setting tabs, with their ad
 * unit, timeline and error texts, and the tabs with their images and checked state.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs
import jp.co.weltalin.android.yjtop.network.api.json.StreamTabsJson

/** Missing optional texts become empty and a missing editors' picks timeline becomes 0 (none). */
class StreamTabsMapper : Function<StreamTabsJson, StreamTabs> {
    override fun apply(json: StreamTabsJson): StreamTabs = StreamTabs(
        settingTabList = json.settingTabs.map {
            // id, name, ultId and tabVersion pass through with no defaults; only the fields named
            // above are filled in.
            StreamTabs.SettingTab(
                adUnitId = it.adUnitId.orEmpty(),
                editorsPicksTimelineId = it.editorsPicksTimelineId ?: 0,
                id = it.id,
                name = it.name,
                ultId = it.ultId,
                tabVersion = it.tabVersion,
                errorText = it.errorText.orEmpty(),
                errorImageUrl = it.errorImageUrl.orEmpty()
            )
        },
        tabList = json.tabs.map { StreamTabs.Tab(it.id, it.imageUrl, it.isChecked, it.name, it.rectangleImageUrl, it.ultId) }
    )
}
