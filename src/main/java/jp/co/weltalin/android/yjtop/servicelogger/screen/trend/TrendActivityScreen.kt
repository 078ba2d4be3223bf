package jp.co.weltalin.android.yjtop.servicelogger.screen.trend

import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

/** The trend tab's log screen: its page view. */
class TrendActivityScreen : Screen() {
    override fun getPageId(): String = "trend"

    override fun getSpaceId(): String = "trend"
}
