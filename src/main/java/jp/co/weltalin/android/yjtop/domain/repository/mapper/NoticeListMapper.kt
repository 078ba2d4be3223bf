/*
 * Maps the notice answer into NoticeList. It keeps each notice's title, url and id in order, along
 * with the result set's badge update time.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.Notice
import jp.co.weltalin.android.yjtop.domain.model.NoticeList
import jp.co.weltalin.android.yjtop.network.api.json.NoticeJson

class NoticeListMapper : Function<NoticeJson, NoticeList> {
    override fun apply(json: NoticeJson): NoticeList = NoticeList(
        json.resultSet.resultList.map { Notice(it.title, it.url, it.id) },
        json.resultSet.badgeUpdateTime
    )
}
