package jp.co.weltalin.android.yjtop.servicelogger.screen.home

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/**
 * The log of the home's local emergency card (section `lemg`) under the screen it is shown on: its
 * buttons (with the tab shown: "current", "set" or "tab"), its items, and the toggle and tab events.
 */
class LocalEmgState : ScreenModule() {

    fun viewLinks() = Views()

    fun clickLinks() = Clicks()

    inner class Views {
        fun currentAreaButton(tab: String?): ViewLog = view(LinkLog.create(SEC, "crntbtn", "0", tabParam(tab)))

        fun nationwideButton(tab: String?): ViewLog = view(LinkLog.create(SEC, "ntfybtn", "0", tabParam(tab)))

        fun setAreaButton(tab: String?): ViewLog = view(LinkLog.create(SEC, "setbtn", "0", tabParam(tab)))

        /** An item of an area ([id]: "current", "set" or "nationwide") of kind [slk] (lemg1, lemg2, lemg4). */
        fun item(id: String, slk: String): ViewLog = view(LinkLog.create(SEC, slk, "0", mapOf("area" to id)))

        private fun view(link: LinkLog) = ViewLog.create(getSpaceId(), getPageParams(), link)
    }

    inner class Clicks {
        fun currentAreaButton(): ClickLog = click(LinkLog.create(SEC, "crntbtn", "0"))

        fun nationwideButton(): ClickLog = click(LinkLog.create(SEC, "ntfybtn", "0"))

        fun setAreaButton(): ClickLog = click(LinkLog.create(SEC, "setbtn", "0"))

        fun item(id: String, slk: String): ClickLog = click(LinkLog.create(SEC, slk, "0", mapOf("area" to id)))

        private fun click(link: LinkLog) = ClickLog.create(getSpaceId(), getPageParams(), link)
    }

    object Action {
        @JvmStatic
        fun tab(id: String) = CustomEvent("lemg_tab", mapOf("tab" to id))

        @JvmStatic
        fun toggle(state: String) = CustomEvent("lemg_toggle", mapOf("state" to state))
    }

    private fun tabParam(tab: String?): Map<String, String> = tab?.let { mapOf("tab" to it) }.orEmpty()

    private companion object {
        const val SEC = "lemg"
    }
}
