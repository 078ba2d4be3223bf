/*
 * Maps each entry of a topic's detail answer to a PacificArticle, in order. Nothing is filtered,
 * so the topic keeps the answer's article count.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle
import jp.co.weltalin.android.yjtop.domain.model.PacificTopicsDetail
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType
import jp.co.weltalin.android.yjtop.network.api.json.TopicsDetailJson

/** The articles of a topic; each keeps its topics id and section. Create times come in seconds. */
class PacificTopicsDetailMapper : Function<TopicsDetailJson, PacificTopicsDetail> {
    override fun apply(json: TopicsDetailJson): PacificTopicsDetail = PacificTopicsDetail(
        json.entryJson.map {
            // A missing content id, article id or media id becomes an empty string; the other
            // fields are copied as given.
            PacificArticle(
                it.html, it.contentId.orEmpty(), it.createTime.toLong(), it.webUrl, ShannonContentType.of(it.contentType),
                it.share.title, it.share.url, it.articleId.orEmpty(), it.mediaId.orEmpty(), it.topicsId, it.sec
            )
        }
    )
}
