package jp.co.weltalin.android.yjtop.servicelogger.screen.others

import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

/** The others (menu) screen's log screen: its page view. */
class OthersScreen : Screen() {
    override fun getPageId(): String = "others"

    override fun getSpaceId(): String = "others"
}
