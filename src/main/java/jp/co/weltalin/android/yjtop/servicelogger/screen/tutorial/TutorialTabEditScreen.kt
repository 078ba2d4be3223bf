package jp.co.weltalin.android.yjtop.servicelogger.screen.tutorial

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog

/**
 * The tab edit tutorial's log screen: its page view, and the edit, skip and back taps.
 */
class TutorialTabEditScreen {

    fun viewLinks() = ViewLinks

    fun clickLinks() = ClickLinks

    object ViewLinks {
        fun page() = LinkLog("tutorial_tabedit", "page")
    }

    object ClickLinks {
        fun tabEdit() = LinkLog("tutorial_tabedit", "edit")
        fun skip() = LinkLog("tutorial_tabedit", "skip")
        fun back() = LinkLog("tutorial_tabedit", "back")
    }
}
