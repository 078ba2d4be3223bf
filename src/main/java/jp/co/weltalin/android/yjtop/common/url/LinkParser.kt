package jp.co.weltalin.android.yjtop.common.url

import android.net.Uri
import jp.co.weltalin.android.yjtop.externalboot.ExternalBootUri

/** Reads what a link of the app's promotions opens. */
class LinkParser {
    fun parse(url: String): Link = Link(Uri.parse(url))

    class Link(val uri: Uri) {
        /** The app's own link to a stream tab of the home (`yjand://tab?tab=…`). */
        fun isStreamTabLink(): Boolean = ExternalBootUri.isHomeTab(uri)

        /** The radar at the user's place (`yjand://zoomradar?layer=…`). */
        fun isLocationScheme(): Boolean = isAppLink("zoomradar")

        /** Another app (`yjand://app?url=…`, the app's link in [appUrl]). */
        fun isExternalAppScheme(): Boolean = isAppLink("app")

        fun appUrl(): String = uri.getQueryParameter("url").orEmpty()

        /** The settings screens (`yjand://setting/home`, `/push`, `/theme`). */
        fun isHomeSettingScheme(): Boolean = isAppLink("setting") && uri.path == "/home"

        fun isPushSettingScheme(): Boolean = isAppLink("setting") && uri.path == "/push"

        fun isThemeSettingScheme(): Boolean = isAppLink("setting") && uri.path == "/theme"

        private fun isAppLink(host: String) = uri.scheme == "yjand" && uri.host == host
    }
}
