/*
 * Declares what the all tab's page calls on its presenter: building the list's adapter, loading
 * with or without a forced refresh, and passing on login, visibility, lifecycle and video-result
 * events.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import android.content.Intent
import jp.co.weltalin.android.yjtop.home.StreamTabSource
import jp.co.weltalin.android.yjtop.pacific.TimeLogHolder

/** What the all tab's page asks of its presenter. */
interface AllPresenterInterface {
    fun createAdapter(): AllAdapter
    fun load(forceRefresh: Boolean, isFromPush: Boolean)
    fun onLoggedIn()
    fun setUserVisible(value: Boolean)
    fun onPause()
    fun onResume()
    fun destroy()
    fun clearError()
    fun clearAds()
    fun stopVideoIfNeeded(moduleHostStatus: StreamTabSource?, monitor: TimeLogHolder)
    fun onDetailVideoResult(data: Intent?)
}
