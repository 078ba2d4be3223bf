/*
 * Each call builds a new view or click log with a fixed link in section search, using the module's
 * space id and page params as read at call time. viewLinks and clickLinks are single public
 * instances.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.setting

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/** The logs of the search settings' two link rows: history deletion and the search preferences page. */
class SearchSettingState : ScreenModule() {

    inner class ViewLinks {
        fun historyDelete(): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("search", "hist_del"))
        fun searchPreferences(): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("search", "pref"))
    }

    /**
     * These use the same section and link names as ViewLinks, so each row's view and its tap
     * match.
     */
    inner class ClickLinks {
        fun historyDelete(): ClickLog = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create("search", "hist_del"))
        fun searchPreferences(): ClickLog = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create("search", "pref"))
    }

    val viewLinks = ViewLinks()
    val clickLinks = ClickLinks()
}
