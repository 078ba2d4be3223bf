package jp.co.weltalin.android.yjtop.tabbar

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import jp.co.weltalin.android.yjtop.domain.tabbar.TabBarStateHolder
import jp.co.weltalin.android.yjtop.home.HomeActivity

/**
 * Goes to the first-layer activity of a bottom tab, without a transition, recording when a tab was
 * picked. Home comes back to the one in the task. The trend, follow and assist activities are
 * named by class name: a tab whose activity is not in this build (not in the manifest) stays where
 * it is.
 */
class Navigator(private val stateHolder: TabBarStateHolder) {

    fun showHome(activity: Activity) {
        stateHolder.recordSelection(System.currentTimeMillis())
        HomeActivity.startClearTop(activity)
        activity.overridePendingTransition(0, 0)
    }

    fun showTrend(activity: Activity) = show(activity, TREND_ACTIVITY)

    fun showFollow(activity: Activity) = show(activity, FOLLOW_ACTIVITY)

    fun showAssist(activity: Activity) = show(activity, ASSIST_ACTIVITY)

    private fun show(activity: Activity, className: String) {
        try {
            activity.packageManager.getActivityInfo(ComponentName(activity, className), 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return
        }
        val intent = Intent().setClassName(activity, className).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        stateHolder.recordSelection(System.currentTimeMillis())
        activity.startActivity(intent)
        activity.overridePendingTransition(0, 0)
    }

    companion object {
        const val TREND_ACTIVITY = "jp.co.weltalin.android.yjtop.trend.TrendActivity"
        const val FOLLOW_ACTIVITY = "jp.co.weltalin.android.yjtop.follow.FollowActivity"
        const val ASSIST_ACTIVITY = "jp.co.weltalin.android.yjtop.assist.AssistActivity"
    }
}
