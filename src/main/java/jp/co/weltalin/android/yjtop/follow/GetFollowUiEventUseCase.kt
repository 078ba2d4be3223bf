package jp.co.weltalin.android.yjtop.follow

import android.net.Uri
import android.webkit.URLUtil
import jp.co.weltalin.android.yjtop.browser.BrowserNavigation
import jp.co.weltalin.android.yjtop.domain.scheme.LaunchFrom

/**
 * What a link tapped in the follow page asks for. The page's own links use the app scheme `yjtopapp`: `detail` (an
 * article: `contentId`, `serviceId`, `isVideo`), `followlist`, `searchtheme` (`query`), `login` (`url`, the page to
 * show after the login); a web address opens in the browser, any other scheme goes to the browser screen.
 */
class GetFollowUiEventUseCase {

    operator fun invoke(url: String, launch: LaunchFrom): FollowEvent? {
        val uri = Uri.parse(url)
        if (uri.scheme != "yjtopapp") {
            return if (URLUtil.isNetworkUrl(url)) FollowEvent.OpenUrl(FollowEvent.Link(url))
            else FollowEvent.NavigateBrowser(BrowserNavigation.UrlSchemeUnsupported(url))
        }
        return when (uri.host) {
            "detail" -> {
                val contentId = uri.getQueryParameter("contentId") ?: return null
                FollowEvent.OpenArticle(
                    FollowEvent.Article(contentId, uri.getQueryParameter("serviceId").orEmpty(), uri.getBooleanQueryParameter("isVideo", false), url)
                )
            }
            "followlist" -> FollowEvent.OpenFollowList
            "searchtheme" -> FollowEvent.OpenSearchTheme(FollowEvent.SearchTheme(uri.getQueryParameter("query").orEmpty()))
            "login" -> uri.getQueryParameter("url")?.let { FollowEvent.LoginRequiredWithUrl(it) } ?: FollowEvent.LoginRequired
            else -> null
        }
    }
}
