package jp.co.weltalin.android.yjtop.domain.util

/** Addresses of the app's own web pages, from settings (system properties). */
object AppUrls {

    const val EMERGENCY_URL_PROPERTY = "yjtop.emergencyUrl"
    private const val DEFAULT_EMERGENCY_URL = "https://emg.example/"

    /** The page shown instead of the home while the server flags an emergency. */
    @JvmStatic
    fun emergencyUrl(): String = System.getProperty(EMERGENCY_URL_PROPERTY, DEFAULT_EMERGENCY_URL)

    const val NEWS_URL_PROPERTY = "yjtop.newsUrl"
    private const val DEFAULT_NEWS_URL = "https://news.example/"

    /** The news page that `NewsRepository` fetches and caches. */
    @JvmStatic
    fun newsUrl(): String = System.getProperty(NEWS_URL_PROPERTY, DEFAULT_NEWS_URL)

    const val COUPON_URL_PROPERTY = "yjtop.couponUrl"
    private const val DEFAULT_COUPON_URL = "https://coupon.example/"

    /** The coupon page that the coupon tab shows. */
    @JvmStatic
    fun couponUrl(): String = System.getProperty(COUPON_URL_PROPERTY, DEFAULT_COUPON_URL)

    const val BUZZ_URL_PROPERTY = "yjtop.buzzUrl"
    private const val DEFAULT_BUZZ_URL = "https://buzz.example/"

    /** The buzz page that the buzz tab shows. */
    @JvmStatic
    fun buzzUrl(): String = System.getProperty(BUZZ_URL_PROPERTY, DEFAULT_BUZZ_URL)

    const val LOCAL_TOOL_URL_PROPERTY = "yjtop.localToolUrl"
    private const val DEFAULT_LOCAL_TOOL_URL = "https://local-tab.example/v1/localtab"

    /** The local tab's tool page (the area's weather and tools), asked for with the area's code. */
    @JvmStatic
    fun localToolUrl(): String = System.getProperty(LOCAL_TOOL_URL_PROPERTY, DEFAULT_LOCAL_TOOL_URL)

    /** The search site (setting `yjtop.searchUrl`): the suggest page of the search screen and the location sync are under it. */
    @JvmStatic
    fun searchUrl(): String = System.getProperty(SEARCH_URL_PROPERTY, DEFAULT_SEARCH_URL)

    const val SEARCH_URL_PROPERTY = "yjtop.searchUrl"
    private const val DEFAULT_SEARCH_URL = "https://search.portal.example"
}
