package jp.co.weltalin.android.yjtop.stream2.all

import android.view.View

/** Hears the dislike tutorial balloon of a feed item. */
interface StreamTutorialBalloonListener {
    fun onClick()

    /** The balloon came on screen; true when it counts as shown, so it is not reported again. */
    fun onBalloonShown(balloon: View): Boolean
}
