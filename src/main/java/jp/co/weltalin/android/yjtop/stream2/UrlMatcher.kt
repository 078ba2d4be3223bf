package jp.co.weltalin.android.yjtop.stream2

import android.net.Uri

/**
 * The app links a feed's web page opens (`yjand://HOST?…`): a topic (`topics`, with `topicsId` and
 * `url`), an article or a video (`article`, `video`, with `serviceId`, `contentId` and `url`), the search box (`search`),
 * the voice button (`voice`) and the page's own "loaded" signal (`pageloaded`); a skeleton page also opens another app
 * (`app`, with `scheme` and `fallbackUrl`), asks for the login state (`loginstatus`), a followed theme (`themedetail`,
 * with `themeId`) and a tab of the tab bar (`tabbar`).
 */
class UrlMatcher(url: String) {

    private val uri = Uri.parse(url)
    private val host = if (uri.scheme == "yjand") uri.host else null

    fun isTopicsLink() = host == "topics"

    fun isArticleLink() = host == "article"

    fun isVideoLink() = host == "video"

    fun isSearchLink() = host == "search"

    fun isVoiceLink() = host == "voice"

    fun isPageLoadedLink() = host == "pageloaded"

    fun isAppScheme() = host == "app"

    fun isLoginStatus() = host == "loginstatus"

    fun isThemeDetail() = host == "themedetail"

    fun isTabbarSelect() = host == "tabbar"
}
