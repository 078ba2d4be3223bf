/*
 * Maps a theme search answer into FollowThemeList, built the same way as the followed-themes page.
 * It reuses followState for each result's follow flag.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.FollowTheme
import jp.co.weltalin.android.yjtop.domain.model.FollowThemeList
import jp.co.weltalin.android.yjtop.network.api.json.FollowThemeSearchJson

/** A page of the themes found by a search. */
class FollowThemeSearchMapper : Function<FollowThemeSearchJson, FollowThemeList> {
    /**
     * The paging counts are copied as given, and results keep their order.
     */
    override fun apply(json: FollowThemeSearchJson): FollowThemeList = json.resultSetJson.let { set ->
        FollowThemeList(
            set.totalResultsAvailable, set.firstResultPosition, set.totalResultsReturned,
            set.resultJsons.map { FollowTheme(it.id, it.name, it.imageUrl, it.updateTime, followState(it.isFollow), it.followUserNum, "") }
        )
    }
}
