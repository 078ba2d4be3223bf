/*
 * Builds the promotion dialog's logs through one private link helper: slk "view" when the dialog
 * is shown, and "tap" or "close" for its two clicks. Each log is at position "0" and carries the
 * promotion's name. Each getter returns a new inner instance, which reads the module's space id
 * and page parameters when a log is built.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.home

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/** The log of the home's appeal promotion dialog (section `promo`): shown, its picture tapped, closed; each with the promotion's name. */
class PromotionLogModule : ScreenModule() {

    fun getPromotionViewLogs() = Views()

    fun getPromotionClickLogs() = Clicks()

    inner class Views {
        fun promotionView(name: String): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), link("view", name))
    }

    inner class Clicks {
        fun tap(name: String): ClickLog = ClickLog.create(getSpaceId(), getPageParams(), link("tap", name))

        /**
         * A refusal is logged with the slk "close".
         */
        fun refuse(name: String): ClickLog = ClickLog.create(getSpaceId(), getPageParams(), link("close", name))
    }

    private fun link(slk: String, name: String) = LinkLog.create(SEC, slk, "0", mapOf("name" to name))

    private companion object {
        const val SEC = "promo"
    }
}
