package jp.co.weltalin.android.yjtop.stream2.follow

import android.net.Uri

/**
 * The app links of the follow tab's guide page (`yjtopapp://HOST?themeId=…`): a theme's detail (`themedetail`), the
 * theme search (`searchtheme`), following or unfollowing a theme (`follow`, `unfollow`) and reloading the feed
 * (`refresh`). Other addresses are plain links.
 */
class FollowUrlParser(url: String) {

    private val uri: Uri = Uri.parse(url)

    private fun isHost(host: String) = uri.scheme == SCHEME && uri.host == host

    fun isThemeDetail(): Boolean = isHost("themedetail")

    fun isSearchTheme(): Boolean = isHost("searchtheme")

    fun isFollow(): Boolean = isHost("follow")

    fun isUnfollow(): Boolean = isHost("unfollow")

    fun isRefresh(): Boolean = isHost("refresh")

    fun getThemeId(): String = uri.getQueryParameter("themeId").orEmpty()

    companion object {
        const val SCHEME = "yjtopapp"
    }
}
