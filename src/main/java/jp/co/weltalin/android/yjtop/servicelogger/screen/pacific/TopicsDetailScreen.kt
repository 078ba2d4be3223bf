package jp.co.weltalin.android.yjtop.servicelogger.screen.pacific

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

/** The topics detail screen's logs: its page view, and the view log of where it was opened from. */
class TopicsDetailScreen : Screen() {

    override fun getPageId(): String = "topics-detail"

    override fun getSpaceId(): String = "topics-detail"

    override fun getParams(): Map<String, String> = mapOf("pagetype" to "detail", "conttype" to "topics")

    /** Opened from [from] ([TopicsDetailLogSource.Origin.logValue]); [fontLarge]: the system font is scaled. */
    fun createViewLog(from: String, fontLarge: Boolean): ViewLog =
        ViewLog.create(getSpaceId(), getPageParams() + ("font" to if (fontLarge) "large" else "default"), LinkLog.create("from", from))

    fun sendViewLog(viewLog: ViewLog) = ServiceLogger2.logView(viewLog)
}

/** Where a topics detail screen was opened from, as its view log names it. */
class TopicsDetailLogSource(val origin: Origin) {
    enum class Origin(val logValue: String) {
        TOPICS("topics"),
        PUSH("push"),
    }
}
