package jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

/**
 * A log screen of the online application: its page view carries the procedure and the municipality
 * ([pageView]) and is sent by [trackPage], not on resume; its links are logged under [pageId].
 */
abstract class OnlineAppScreen(private val pageId: String) : Screen() {
    private var params: Map<String, String> = emptyMap()

    override fun getPageId(): String = pageId

    override fun getSpaceId(): String = pageId

    override fun getParams(): Map<String, String> = params

    override fun isRecordable(): Boolean = false

    fun pageView(procedureId: String, municipalityName: String): Map<String, String> =
        mapOf("procid" to procedureId, "municipality" to municipalityName)

    fun trackPage(pageView: Map<String, String>) {
        params = pageView
        ServiceLogger2.sendPageView(this)
    }

    protected fun link(sec: String, slk: String, pos: String = "0"): LinkLog = LinkLog.create(sec, slk, pos)
}
