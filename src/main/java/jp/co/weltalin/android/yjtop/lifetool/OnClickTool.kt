/*
 * Lets the presenter handle a tool click, then asks the router to open that tool.
 */
package jp.co.weltalin.android.yjtop.lifetool

import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool

private suspend fun LifetoolFragment.onClickTool(tool: BasicTool) {
    getPresenterOf().handleToolClick(tool)
    getToolRouterPresenterOf().openTool(tool)
}
