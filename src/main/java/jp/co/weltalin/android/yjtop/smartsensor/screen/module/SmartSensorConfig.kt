package jp.co.weltalin.android.yjtop.smartsensor.screen.module

/**
 * What a screen's view logs carry: the user's browser cookie, the base of the shown page's address and
 * the page parameters.
 */
class SmartSensorConfig(private val userInfo: UserInfo) {

    class UserInfo(val bcookie: String?)

    var urlBase: String = ""
    var pageParams: Map<String, String> = emptyMap()

    fun getUserInfo(): UserInfo = userInfo

    /** The page parameters of an article (or video) page under [urlBase]. */
    fun buildPageParams(isVideo: Boolean): Map<String, String> =
        mapOf("url" to urlBase, "pagetype" to if (isVideo) "video" else "article")

    /** The parameters every log of the screen carries. */
    fun getLogParams(): Map<String, String> = pageParams
}
