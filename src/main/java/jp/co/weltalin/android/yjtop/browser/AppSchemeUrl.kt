package jp.co.weltalin.android.yjtop.browser

import android.net.Uri
import jp.co.weltalin.android.yjtop.browser.page.PageType

/**
 * What a `yjtopapp://` link a browser page follows asks for, by its host: `follow` (handled by
 * [jp.co.weltalin.android.yjtop.follow.FollowLink]), `common` (the page's own calls), `content` and `video`
 * (`serviceId`, `contentId`, `url`), `scanner`, `target` (`url`, from a page of the portal), `searchhistory`,
 * `bookmark`, `tab` (`tab`, a stream tab's tag), `fortune`, `notificationsetting`, `locationsetting`, `themesetting`.
 */
class AppSchemeUrl {
    private var uri: Uri = Uri.EMPTY

    fun parse(url: String): AppSchemeUrl = apply { uri = Uri.parse(url) }

    private fun isHost(host: String) = uri.scheme == "yjtopapp" && uri.host == host

    fun isPageScheme() = isHost("common")
    fun isContentLink() = isHost("content")
    fun isVideoLink() = isHost("video")
    fun isScannerLink() = isHost("scanner")
    fun isTargetLink(currentUrl: String?) = isHost("target") && currentUrl != null && !PageType.isExternalUrl(currentUrl)
    fun target(): String? = uri.getQueryParameter("url")
    fun isSearchHistoryLink() = isHost("searchhistory")
    fun isBookmarkLink() = isHost("bookmark")
    fun isStreamTabLink() = isHost("tab")
    fun isFortuneLink() = isHost("fortune")
    fun isNotificationSettingLink() = isHost("notificationsetting")
    fun isLocationSettingLink() = isHost("locationsetting")
    fun isThemeSettingLink() = isHost("themesetting")
}

/** A `yjbrowser://` link ([jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts.browserScheme]) by its host. */
open class BrowserSchemeLink(private val host: String) {
    fun matches(uri: Uri) = uri.host == host
}

object SearchLink : BrowserSchemeLink("search") {
    /** The search page of [url] when it is a web address, else [defaultUrl]. */
    fun searchUrl(url: String?, defaultUrl: String): String =
        url?.takeIf { android.webkit.URLUtil.isNetworkUrl(it) } ?: defaultUrl
}
object ToolListLink : BrowserSchemeLink("toollist")
object MenuLink : BrowserSchemeLink("menu")
object NotificationSettingLink : BrowserSchemeLink("notificationsetting")
object LocationSettingLink : BrowserSchemeLink("locationsetting")
object ThemeSettingLink : BrowserSchemeLink("themesetting")
