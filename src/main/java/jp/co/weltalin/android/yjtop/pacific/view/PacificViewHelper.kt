package jp.co.weltalin.android.yjtop.pacific.view

import android.content.Context
import android.view.View

/**
 * Shows and hides a panel under an article (the unit link words): [show] makes the [container]
 * and its [content] visible, [hide] takes them off and then tells the listener.
 */
object PacificViewHelper {

    interface PacificViewListener {
        fun onClose()
    }

    fun show(context: Context, content: View, container: View, listener: PacificViewListener?) {
        container.visibility = View.VISIBLE
        content.visibility = View.VISIBLE
    }

    fun hide(context: Context, content: View, container: View, listener: PacificViewListener?) {
        content.visibility = View.GONE
        container.visibility = View.GONE
        listener?.onClose()
    }
}
