/*
 * Builds the kisekae balloon's view and click logs. The balloon and its close button are each
 * logged both as shown and as tapped, under the same slk ("bln" or "cls"). Every log goes through
 * the private link helper and is wrapped with the module's space id and page parameters, which are
 * read when the log is built.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.home

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/** The log of the home's kisekae balloon (section `kskbln`): the balloon and its close button, with the balloon's id and whether its skin expired. */
class KisekaeLogModule : ScreenModule() {

    fun viewLogs() = Views()

    fun clickLogs() = Clicks()

    inner class Views {
        fun balloon(isExpire: Boolean, balloonId: String): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), link("bln", isExpire, balloonId))

        fun close(isExpire: Boolean, balloonId: String): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), link("cls", isExpire, balloonId))
    }

    inner class Clicks {
        fun balloon(isExpire: Boolean, balloonId: String): ClickLog = ClickLog.create(getSpaceId(), getPageParams(), link("bln", isExpire, balloonId))

        fun close(isExpire: Boolean, balloonId: String): ClickLog = ClickLog.create(getSpaceId(), getPageParams(), link("cls", isExpire, balloonId))
    }

    /**
     * The expiry flag is written as "1" or "0". For example, link("cls", true, "b1") gives slk
     * cls, pos "0", id b1 and expire 1.
     */
    private fun link(slk: String, isExpire: Boolean, balloonId: String) =
        LinkLog.create(SEC, slk, "0", mapOf("id" to balloonId, "expire" to if (isExpire) "1" else "0"))

    private companion object {
        const val SEC = "kskbln"
    }
}
