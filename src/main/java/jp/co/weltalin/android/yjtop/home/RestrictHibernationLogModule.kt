/*
 * Builds the view and click logs of a dialog, all under the section SEC. Each log carries the
 * space id and page params that ScreenModule gives at the moment it is built. Each holder is made
 * once per module and handed out by its getter.
 */
package jp.co.weltalin.android.yjtop.home

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/** The logs of the unused-app restriction dialog: its view and its two buttons. */
class RestrictHibernationLogModule : ScreenModule() {

    /**
     * Inner, so each log reads the enclosing module's current space id and page params rather than
     * values fixed at construction.
     */
    inner class ViewLinks {
        fun dialog(): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create(SEC, "dialog"))
    }

    inner class ButtonLinks {
        /**
         * The single builder both buttons share; slk names the link within SEC.
         */
        private fun click(slk: String) = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create(SEC, slk))
        fun positive() = click("positive")
        fun negative() = click("negative")
    }

    private val viewLinks = ViewLinks()
    private val buttonLinks = ButtonLinks()

    fun viewLinks() = viewLinks

    fun buttonLinks() = buttonLinks

    private companion object {
        const val SEC = "hibernation"
    }
}
