/*
 * Builds the widget promotion dialog's logs at position "0" with no extra parameters. Each is
 * wrapped with the module's space id and page parameters, read at call time, and each getter
 * returns a new inner instance.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.home

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/** The log of the home's search widget promotion dialog (section `pinwdgt`): shown, and each of its buttons. */
class WidgetPromotionLoggerModule : ScreenModule() {

    fun getDialogViewLogs() = Views()

    fun getDialogClickLogs() = Clicks()

    inner class Views {
        fun dialogView(): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create(SEC, "dialog", "0"))
    }

    inner class Clicks {
        /**
         * Accepting the dialog logs the slk "add".
         */
        fun positive(): ClickLog = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create(SEC, "add", "0"))

        /**
         * Declining the dialog logs the slk "cancel".
         */
        fun negative(): ClickLog = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create(SEC, "cancel", "0"))
    }

    private companion object {
        const val SEC = "pinwdgt"
    }
}
