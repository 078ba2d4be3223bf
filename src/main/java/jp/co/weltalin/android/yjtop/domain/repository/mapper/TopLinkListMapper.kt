/*
 * Turns one area's links into TopLink values through the shared toTopLink, dropping unknown levels
 * or types. A missing list gives an empty one, and isCritical stays false.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.network.api.json.LocalTopLink2ndJson

/** The local tab's links of one area. */
class TopLinkListMapper : Function<LocalTopLink2ndJson, List<TopLink>> {
    override fun apply(json: LocalTopLink2ndJson): List<TopLink> = json.topLinkList.orEmpty().mapNotNull {
        toTopLink(it.level, it.title, it.url, it.id, it.type, it.copyright, it.imageUrl, it.imageWidth, it.imageHeight)
    }
}
