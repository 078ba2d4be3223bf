package jp.co.weltalin.android.yjtop.servicelogger.screen.tutorial

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog

/**
 * The follow tutorial's log screen: its page view, and the done and back taps.
 */
class FollowScreen {

    fun viewLinks() = ViewLinks

    fun clickLinks() = ClickLinks

    object ViewLinks {
        fun page() = LinkLog("tutorial_follow", "page")
    }

    object ClickLinks {
        fun done() = LinkLog("tutorial_follow", "done")
        fun back() = LinkLog("tutorial_follow", "back")
    }
}
