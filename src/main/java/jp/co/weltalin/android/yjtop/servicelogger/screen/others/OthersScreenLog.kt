/*
 * Builds one ViewLog per row of the others screen, each holding a single link under the section
 * "others". Every row method calls the private link helper, which wraps the link with the module's
 * space id and page parameters at call time. items() hands out the one Items instance that the
 * module keeps.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.others

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/**
 * The logs of the others screen's rows: one link per row of section "others" (the menu rows, the
 * account row, notices by id and position, the promotion); a tapped row is the click of its log.
 */
class OthersScreenLog : ScreenModule() {

    inner class Items {
        /**
         * Rows default to position "0" and no parameters; only notices and the kisekae gallery
         * pass their own.
         */
        private fun link(slk: String, pos: String = "0", params: Map<String, String> = emptyMap()): ViewLog =
            ViewLog.create(getSpaceId(), getPageParams(), LinkLog("others", slk, pos, params))

        /**
         * The notice's position becomes the link position as a string, and its id goes in tid. For
         * example, position 2 with id "n9" gives pos "2" and tid n9.
         */
        fun notice(id: String, position: Int) = link("notice", position.toString(), mapOf("tid" to id))
        fun accountLoggedIn() = link("yid")
        fun accountLoggedOut() = link("login")
        fun promotion() = link("k_ban")
        fun accountPrivacy() = link("privacy")
        fun premium() = link("premium")
        fun appslot() = link("slotkuji")
        fun aboutCompany() = link("comp")
        fun terms() = link("terms")
        fun termsOfUse() = link("agreement")
        fun sustainability() = link("sustainability")
        fun disclaimer() = link("disc")
        fun appInfo() = link("state")
        fun ir() = link("ir")
        fun policyHandlingInfo() = link("policy")
        fun policyOfCompany() = link("cpp")
        fun policyOfMedia() = link("guideline")
        fun kisekaeGallery(showBadge: Boolean) = link("kisekae", params = mapOf("badge" to if (showBadge) "on" else "off"))
        fun support() = link("hlp")
        fun copyright() = link("copyright")
        fun ossDialog() = link("oss")
        fun barcode() = link("brcd")
        fun defaultTab() = link("deftab")
        fun pickup() = link("pickup")
        fun setting() = link("set")
        fun tabEdit() = link("tabedit")
    }

    private val items = Items()

    fun items() = items
}
