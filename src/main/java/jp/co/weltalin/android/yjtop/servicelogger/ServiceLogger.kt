package jp.co.weltalin.android.yjtop.servicelogger

import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/**
 * The log of one part of a screen (a [ScreenModule]: a list, a dialog, a button row): its logs
 * carry the space id and page parameters of the screen it is attached to with [setParentScreen],
 * and go to the log server of [ServiceLogger2].
 */
class ServiceLogger<M>(private val module: M) {

    fun getModule(): M = module

    /** Attaches the module to [screen]; anything that is no [Screen] leaves it unattached. */
    fun setParentScreen(screen: Any?) {
        if (module is ScreenModule && screen is Screen) module.attach(screen)
    }

    private var parentScreen: Any? = null

    /** Attaches the logs of [track], [send] and [sendAll] to [screen] (its space id and page parameters). */
    fun attach(screen: Any?) {
        parentScreen = screen
    }

    /** Logs a click of [link] under the attached screen (else the module's own). */
    fun track(link: LinkLog) = ServiceLogger2.sendLink("click", parentScreen ?: module, link)

    /** Logs a view of [link] under the attached screen (else the module's own). */
    fun send(link: LinkLog) = ServiceLogger2.sendLink("view", parentScreen ?: module, link)

    fun sendAll(links: List<LinkLog>) = links.forEach(::send)

    fun logView(viewLog: ViewLog) = ServiceLogger2.logView(viewLog)

    fun logClick(clickLog: ClickLog) = ServiceLogger2.logClick(clickLog)
}
