package jp.co.weltalin.android.yjtop.follow

import android.net.Uri
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

/** A page's `yjtopapp://follow?themeId=…` link: the theme is followed from the follow tab it opens. */
object FollowLink {
    fun isFollowLink(uri: Uri): Boolean = uri.scheme == "yjtopapp" && uri.host == "follow"

    fun register(uri: Uri) {
        val themeId = uri.getQueryParameter("themeId") ?: return
        DomainRegistry.getInstance().preferenceRepositories.followStream().setViaLoginThemeId(themeId)
    }
}
