/*
 * Sets a view's top margin when its layout params carry margins, and otherwise does nothing.
 */
package jp.co.weltalin.android.voice.ui.internal.util

import android.view.View
import android.view.ViewGroup

internal object ViewMarginHelper {
    fun setTopMargin(view: View, topMargin: Int) {
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.topMargin = topMargin
        // Assigning the params back makes the view request a new layout.
        view.layoutParams = params
    }
}
