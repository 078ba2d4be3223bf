/*
 * Handles a line-fortune tool click. The presenter handles the click first, and then the router
 * opens the line fortune with the tool and its horoscopes.
 */
package jp.co.weltalin.android.yjtop.lifetool

import jp.co.weltalin.android.yjtop.domain.model.Discovery
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool

private suspend fun LifetoolFragment.onClickLineFortune(
    tool: BasicTool,
    horoscopes: List<Discovery.Horoscope>
) {
    getPresenterOf().handleToolClick(tool)
    getToolRouterPresenterOf().openLineFortune(
        tool,
        horoscopes,
    )
}
