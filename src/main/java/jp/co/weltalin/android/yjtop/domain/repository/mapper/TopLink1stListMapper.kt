package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.domain.model.TopLink1stList
import jp.co.weltalin.android.yjtop.network.api.json.TopLink1stJson

/** A link of an unknown level or type is dropped; an image size that is not a number is 0. */
class TopLink1stListMapper : Function<TopLink1stJson, TopLink1stList> {
    override fun apply(json: TopLink1stJson): TopLink1stList = TopLink1stList(
        json.resultSet.toplinkFirst.orEmpty().mapNotNull {
            toTopLink(it.level, it.title, it.url, it.id, it.type, it.copyright, it.imageUrl, it.imageWidth, it.imageHeight, it.isCritical)
        }
    )
}

/** The link as the home shows it, or null when its level or type is not one the app knows. */
internal fun toTopLink(
    level: String?, title: String?, url: String?, id: String, type: String?, copyright: String?,
    imageUrl: String?, imageWidth: String?, imageHeight: String?, isCritical: Boolean = false
): TopLink? {
    val linkLevel = TopLink.Level.from(level) ?: return null
    val linkType = TopLink.Type.from(type) ?: return null
    return TopLink(
        linkLevel, title, url, id, linkType, copyright, imageUrl,
        imageWidth?.toFloatOrNull() ?: 0f, imageHeight?.toFloatOrNull() ?: 0f, isCritical
    )
}
