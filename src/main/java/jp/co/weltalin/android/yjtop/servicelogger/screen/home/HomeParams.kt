package jp.co.weltalin.android.yjtop.servicelogger.screen.home

/** The page parameters of the home screen's logs. */
object HomeParams {

    fun create(): Map<String, String> = hashMapOf("pagetype" to "top")
}
