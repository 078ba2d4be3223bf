package jp.co.weltalin.android.yjtop.stream2

import androidx.fragment.app.Fragment

/** Whether a feed page is the one the user sees (the pager resumes only the page on screen). */
object VisibilityChecker {
    @JvmStatic
    fun isVisibleOnScreen(fragment: Fragment): Boolean =
        fragment.isAdded && !fragment.isHidden && fragment.isResumed && @Suppress("DEPRECATION") fragment.userVisibleHint

    /** Whether the page was on screen as its visibility changed. */
    @JvmStatic
    fun wasVisible(fragment: Fragment): Boolean = fragment.isResumed && !fragment.isHidden
}
