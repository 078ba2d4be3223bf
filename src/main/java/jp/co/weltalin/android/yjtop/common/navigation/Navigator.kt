package jp.co.weltalin.android.yjtop.common.navigation

import android.app.Activity

/**
 * A bottom tab's navigator (written from the trend screen's calls): whether its tab is the one shown, and going there.
 */
interface Navigator {
    fun isCurrentTab(): Boolean
    fun navigate(activity: Activity)
}
