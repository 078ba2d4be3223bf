package jp.co.weltalin.android.voice.ui.internal.view

/** Told when a show/hide or beating animation has ended (or was cancelled). */
fun interface AnimationEndCallback {
    fun onAnimationEnd()
}
