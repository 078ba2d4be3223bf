package jp.co.weltalin.android.yjtop.common

/** A fragment told when its activity's window gains or loses focus. */
interface WindowFocusListener {
    fun onWindowFocusChanged(hasFocus: Boolean)
}
