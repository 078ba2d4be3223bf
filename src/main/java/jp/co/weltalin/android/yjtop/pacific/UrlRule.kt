package jp.co.weltalin.android.yjtop.pacific

import android.net.Uri

/**
 * What a link tapped in an article page asks for. The page's own links use the app scheme
 * `yjtopapp`, the host naming the action: `detail` (another article, `contentId`/`serviceId`),
 * `topics`, `share` (`app`, `brlink`), `video`, `tabedit` (`tab`), `setting` and `redirect` (`url`).
 * Any other address is a page.
 */
class UrlRule {
    private var host: String? = null

    fun parse(url: String): UrlRule = apply {
        val uri = Uri.parse(url)
        host = if (uri.scheme == "yjtopapp") uri.host else null
    }

    fun isDetail() = host == "detail"
    fun isTopicsDetail() = host == "topics"
    fun isShare() = host == "share"
    fun isVideo() = host == "video"
    fun isTabEdit() = host == "tabedit"
    fun isSetting() = host == "setting"
    fun isRedirect() = host == "redirect"
}
