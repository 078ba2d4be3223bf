package jp.co.weltalin.android.yjtop.servicelogger.screen.follow

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/** The follow sheet's events: a login done from its page, and its close with the page's log values. */
object FollowBottomSheetLog {
    fun login() = CustomEvent("follow_sheet_login")

    fun closeBottomSheet(params: Map<String, String>) = CustomEvent("follow_sheet_close", params)
}
