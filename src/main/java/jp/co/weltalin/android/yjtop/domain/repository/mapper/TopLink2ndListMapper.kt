/*
 * Groups the second-level links by stream category. It shares toTopLink with the other top link
 * mappers, so links of an unknown level or type drop out here too.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.TopLink2ndList
import jp.co.weltalin.android.yjtop.network.api.json.TopLink2ndJson

/** The second-level links by stream category; a category the app does not know is dropped. */
class TopLink2ndListMapper : Function<TopLink2ndJson, TopLink2ndList> {
    /**
     * toMap keeps the last list when two entries name the same category, so a repeated category
     * replaces the earlier one.
     */
    override fun apply(json: TopLink2ndJson): TopLink2ndList = TopLink2ndList(
        json.resultSet.result.toplinkSecond.orEmpty().mapNotNull { second ->
            StreamCategory.from(second.category)?.let { category ->
                category to second.linkList.mapNotNull {
                    // isCritical is not passed, so these links take its default of false.
                    toTopLink(it.level, it.title, it.url, it.id, it.type, it.copyright, it.imageUrl, it.imageWidth, it.imageHeight)
                }
            }
        }.toMap()
    )
}
