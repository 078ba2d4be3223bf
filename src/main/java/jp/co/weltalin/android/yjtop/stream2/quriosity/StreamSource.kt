package jp.co.weltalin.android.yjtop.stream2.quriosity

/**
 * A tab's own section at the top of its stream: the tab's app, installed or not. Its button opens the app, or
 * [fallbackUrl] in the browser when it is not installed.
 */
class StreamSource(private val installed: Boolean) {

    fun isInstalled(): Boolean = installed

    companion object {
        /** The app's store page. */
        @JvmStatic
        fun fallbackUrl(): String = "market://details?id=jp.co.weltalin.android.sports.sportsnavi"
    }
}
