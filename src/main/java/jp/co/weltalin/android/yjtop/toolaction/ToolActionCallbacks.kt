package jp.co.weltalin.android.yjtop.toolaction

import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.toolaction.launch.ToolLaunchers

/** What a tap on a tool can open; [ToolPresenter] chooses, the screen's [ToolRouter] opens it. */
interface ToolActionCallbacks {
    fun openApp(packageName: String)
    fun openAppOrWeb(packageName: String, url: String)
    fun openStore(packageName: String)
    fun openBrowser(url: String?)
    fun openMailTool(packageName: String, url: String)
    fun launchTool(launcher: ToolLaunchers.Launcher, tool: BasicTool)
    fun openFortuneSetting()
    fun openOwnStore()
}
