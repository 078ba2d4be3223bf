package jp.co.weltalin.android.yjtop.home

/** An activity with the home toolbar over its content: how far the toolbar reaches down, in px. */
interface HomeToolbarHost {
    fun getTopOffset(): Int
}
