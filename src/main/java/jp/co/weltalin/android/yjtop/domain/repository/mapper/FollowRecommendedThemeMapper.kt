/*
 * Converts the recommended themes answer into a FollowThemeList holding the page counts and one
 * FollowTheme per result, in order.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.FollowTheme
import jp.co.weltalin.android.yjtop.domain.model.FollowThemeList
import jp.co.weltalin.android.yjtop.network.api.json.FollowThemeRecommendJson

/** A page of the themes recommended to the user; each links to its detail page. */
class FollowRecommendedThemeMapper : Function<FollowThemeRecommendJson, FollowThemeList> {
    /**
     * let only names the result set; the page counts are copied unchanged.
     */
    override fun apply(json: FollowThemeRecommendJson): FollowThemeList = json.resultSetJson.let { set ->
        FollowThemeList(
            set.totalResultsAvailable, set.firstResultPosition, set.totalResultsReturned,
            set.resultJsons.map {
                // updateTime is passed through as received, unlike the mappers that turn seconds
                // into a Date. The follow state comes from followState applied to isFollow.
                FollowTheme(it.id, it.name, it.imageUrl, it.updateTime, followState(it.isFollow), it.followUserNum, it.url)
            }
        )
    }
}
