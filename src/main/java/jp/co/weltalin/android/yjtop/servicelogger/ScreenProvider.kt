package jp.co.weltalin.android.yjtop.servicelogger

/**
 * A screen (activity or fragment) that names the log screen its view and click logs belong to.
 */
interface ScreenProvider<S> {
    fun getScreen(): S
}
