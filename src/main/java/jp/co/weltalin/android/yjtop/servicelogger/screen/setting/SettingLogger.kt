/*
 * Every row method hands its link name to a private helper, which wraps LinkLog.create("setting",
 * name) in a view or click log with the module's space id and page params as read at that moment.
 * views() and clicks() each return one holder, made when the logger is built.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.setting

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/** The logs of the settings list's rows (section "setting"): each row's view and tap. */
class SettingLogger : ScreenModule() {

    private fun link(slk: String) = LinkLog.create("setting", slk)

    inner class Views {
        private fun view(slk: String) = ViewLog.create(getSpaceId(), getPageParams(), link(slk))

        // The account row has two link names by login state: yid when logged in, login when logged
        // out.
        fun loggedIn() = view("yid")
        fun loggedOut() = view("login")
        fun location() = view("loc")
        fun notification() = view("push")
        fun fontSize() = view("font")
        fun fortune() = view("fortune")
        fun search() = view("search")
        fun shortcutWidget() = view("widget")
        fun browser() = view("browser")
        fun autoPlay() = view("autoplay")
        fun orientation() = view("orient")
        fun fido() = view("fido")
        fun extra() = view("clip")
        fun logout() = view("logout")
    }

    /**
     * Clicks holds the same fourteen link names as Views in another order; the order has no
     * effect, but a row's view and tap only match while both use one name.
     */
    inner class Clicks {
        private fun click(slk: String) = ClickLog.create(getSpaceId(), getPageParams(), link(slk))

        fun loggedIn() = click("yid")
        fun loggedOut() = click("login")
        fun fido() = click("fido")
        fun location() = click("loc")
        fun notification() = click("push")
        fun fontSize() = click("font")
        fun fortune() = click("fortune")
        fun search() = click("search")
        fun shortcutWidget() = click("widget")
        fun browser() = click("browser")
        fun autoPlay() = click("autoplay")
        fun orientation() = click("orient")
        fun extra() = click("clip")
        fun logout() = click("logout")
    }

    private val views = Views()
    private val clicks = Clicks()

    fun views() = views

    fun clicks() = clicks
}
