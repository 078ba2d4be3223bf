package jp.co.weltalin.android.yjtop.toolaction

import android.content.DialogInterface
import jp.co.weltalin.android.yjtop.domain.model.Discovery
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.toolaction.launch.ToolLaunchers

/**
 * Chooses how a tapped tool opens: a tool the app opens itself goes to its launcher, an app tool opens the app
 * (or its page when it has one and the app is missing), a Google Play tool its store page, any other its page.
 */
class ToolPresenter(
    private val callbacks: ToolActionCallbacks,
    private val launchers: ToolLaunchers
) {

    fun onToolSelected(tool: BasicTool) {
        val launcher = launchers.find(tool)
        if (launcher != null) {
            callbacks.launchTool(launcher, tool)
            return
        }
        when (tool.linkType) {
            BasicTool.LinkType.APP ->
                if (tool.url.isEmpty()) callbacks.openApp(tool.apkName) else callbacks.openAppOrWeb(tool.apkName, tool.url)
            BasicTool.LinkType.GOOGLE_PLAY -> callbacks.openStore(tool.apkName)
            BasicTool.LinkType.WEB, BasicTool.LinkType.UNKNOWN -> callbacks.openBrowser(tool.url)
        }
    }

    /** The fortune tool: the page of the user's sign, or the fortune setting when no sign is set. */
    fun showHoroscope(tool: BasicTool, items: List<Discovery.Horoscope>) {
        val horoscope = items.firstOrNull()
        if (horoscope == null) {
            callbacks.openFortuneSetting()
        } else {
            callbacks.openBrowser(horoscope.url)
        }
    }

    /** A confirmed "install the app" dialog opens the app's store page. */
    fun onActivityResult(requestCode: Int, resultCode: Int, packageName: String?) {
        if (resultCode == DialogInterface.BUTTON_POSITIVE && !packageName.isNullOrEmpty()) {
            callbacks.openStore(packageName)
        }
    }
}
