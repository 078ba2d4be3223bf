package jp.co.weltalin.android.yjtop.servicelogger.screen.stream2

import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

/** The log screen of a stream tab of the server's list: its page view and links under the tab's [pageType] (`st_` and its log id). */
class ServiceScreen(private val pageType: String) : Screen() {

    override fun getPageId(): String = pageType

    override fun getSpaceId(): String = pageType
}
