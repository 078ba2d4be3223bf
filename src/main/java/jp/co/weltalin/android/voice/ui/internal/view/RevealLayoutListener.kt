package jp.co.weltalin.android.voice.ui.internal.view

import android.view.View
import android.view.ViewTreeObserver

/** Runs the runnable once, at the view's first layout with a size, then unregisters itself. */
internal class RevealLayoutListener(private val runnable: Runnable, private val view: View) :
    ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        if (view.width == 0 || view.height == 0) return
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        runnable.run()
    }
}
