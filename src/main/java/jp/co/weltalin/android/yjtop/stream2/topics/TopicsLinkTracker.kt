package jp.co.weltalin.android.yjtop.stream2.topics

import android.view.View
import jp.co.weltalin.android.yjtop.domain.model.TopicsHeadLine
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2

/** Logs a topics headline shown in a feed ([TopicsClickLogger]'s view side): the feed's screen, section and link. */
class TopicsLinkTracker {
    fun track(view: View, headLine: TopicsHeadLine.HeadLine, screenId: String, sec: String, slk: String) {
        ServiceLogger2.send(
            CustomEvent.create("view", mapOf("screen" to screenId, "sec" to sec, "slk" to slk, "cid" to headLine.shannonContentId, "id" to headLine.id))
        )
    }
}
