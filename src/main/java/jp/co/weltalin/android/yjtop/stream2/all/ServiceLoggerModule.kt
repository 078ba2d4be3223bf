/*
 * Builds the dislike dialog's logs under one section with links named pos and neg. setClickedItem
 * must run before any log is built, or the logs carry no row fields.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/** The logs of the all tab's "not interested" dialog: its view and its two buttons, with the row it was opened on. */
class ServiceLoggerModule : ScreenModule() {

    inner class Logs {
        private var clicked: Map<String, String> = emptyMap()

        fun setClickedItem(pubid: String, isDigest: Boolean, isVideo: Boolean, link: LinkLog) {
            // Flags become the strings 1 and 0. Each call replaces the whole map, so no field from
            // an earlier row lingers.
            clicked = mapOf("pubid" to pubid, "digest" to if (isDigest) "1" else "0", "video" to if (isVideo) "1" else "0", "link" to link.slk, "lpos" to link.pos)
        }

        /**
         * Map plus keeps the right side when keys clash, so a row field overrides a page parameter
         * of the same name.
         */
        fun createViewLog(): ViewLog = ViewLog(getSpaceId(), getPageParams() + clicked, mutableListOf(LinkLog.create(SEC, "pos"), LinkLog.create(SEC, "neg")))

        fun click(slk: String): ClickLog = ClickLog(getSpaceId(), LinkLog.create(SEC, slk), getPageParams() + clicked)
    }

    inner class ClickLinks {
        fun getPositive(): ClickLog = logs.click("pos")

        fun getNegative(): ClickLog = logs.click("neg")
    }

    private val logs = Logs()
    private val clickLinks = ClickLinks()

    fun getLogs(): Logs = logs

    fun getClickLinks(): ClickLinks = clickLinks

    private companion object {
        const val SEC = "dislike"
    }
}

/** Makes the dialog's logger. */
interface ServiceLoggerModuleProvider {
    fun provide(): ServiceLogger<ServiceLoggerModule>
}

class DefaultServiceLoggerModuleProvider : ServiceLoggerModuleProvider {
    /**
     * Each call builds a new module, so loggers never share a clicked row.
     */
    override fun provide(): ServiceLogger<ServiceLoggerModule> = ServiceLogger(ServiceLoggerModule())
}
