/*
 * Gives a screen its ToolPresenter; the default pairs the screen's callbacks with new launchers.
 */
package jp.co.weltalin.android.yjtop.toolaction

import jp.co.weltalin.android.yjtop.toolaction.launch.ToolLaunchers

/** Makes the [ToolPresenter] that drives a screen's [ToolActionCallbacks]. */
fun interface ActivityConnector {
    fun connect(callbacks: ToolActionCallbacks): ToolPresenter
}

class DefaultActivityConnector : ActivityConnector {
    /**
     * Each call builds a new presenter and a new set of launchers.
     */
    override fun connect(callbacks: ToolActionCallbacks): ToolPresenter = ToolPresenter(callbacks, ToolLaunchers())
}
