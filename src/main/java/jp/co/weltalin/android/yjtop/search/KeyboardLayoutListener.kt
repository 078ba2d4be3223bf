package jp.co.weltalin.android.yjtop.search

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells, on each layout of [root], whether the soft keyboard is up: the part of the window the root
 * shows is more than [THRESHOLD_DP] shorter than the root itself.
 */
class KeyboardLayoutListener(
    private val root: View,
    private val density: Float,
    private val onKeyboardVisible: (Boolean) -> Unit,
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val visible = Rect().also { root.getWindowVisibleDisplayFrame(it) }
        onKeyboardVisible(root.rootView.height - visible.height() > THRESHOLD_DP * density)
    }

    private companion object {
        const val THRESHOLD_DP = 100
    }
}
