package jp.co.weltalin.android.yjtop.stream2.topics

import jp.co.weltalin.android.yjtop.domain.model.TopicsHeadLine
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.event.ServiceLogEvents

/** Logs the tap on a topics headline of a feed: the feed's screen, its section and link, the headline. */
class TopicsClickLogger {
    fun log(headLine: TopicsHeadLine.HeadLine, screenId: String, sec: String, slk: String) {
        val event = ServiceLogEvents.click(sec, slk, headLine.shannonContentId, headLine.id)
        ServiceLogger2.send(event.copy(params = event.params + ("screen" to screenId)))
    }
}
