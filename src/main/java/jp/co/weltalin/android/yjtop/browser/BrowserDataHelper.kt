package jp.co.weltalin.android.yjtop.browser

import android.app.Activity
import android.widget.Toast
import jp.co.weltalin.android.yjtop.R

/** Tells the user that the browser's stored data was cleared (the browser settings' delete rows). */
object BrowserDataHelper {

    @JvmStatic
    fun notifyHistoryCleared(activity: Activity?) = notify(activity, R.string.browser_history_cleared)

    @JvmStatic
    fun notifyBookmarksCleared(activity: Activity?) = notify(activity, R.string.browser_bookmarks_cleared)

    private fun notify(activity: Activity?, message: Int) {
        activity?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }
}
