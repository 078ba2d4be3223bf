package jp.co.weltalin.android.yjtop.externalboot

import android.net.Uri
import jp.co.weltalin.android.yjtop.home.domain.YJAndCameraSearchFrom

/**
 * The kinds of links from outside the app that the entry point logs: a web page, and the app's own
 * links (scheme `yjand`), whose host names what they open (`mytrain`, `tab`, `assist`, `camerasearch`
 * with the `fr` of [YJAndCameraSearchFrom]).
 */
object ExternalBootUri {

    @JvmStatic
    fun isWebPage(uri: Uri): Boolean = uri.scheme == "http" || uri.scheme == "https"

    @JvmStatic
    fun isMyTrain(uri: Uri): Boolean = isAppLink(uri, "mytrain")

    @JvmStatic
    fun isHomeTab(uri: Uri): Boolean = isAppLink(uri, "tab")

    @JvmStatic
    fun isAssist(uri: Uri): Boolean = isAppLink(uri, "assist")

    @JvmStatic
    fun isCameraSearch(uri: Uri): Boolean = isAppLink(uri, "camerasearch")

    /** Where a camera search link was opened from. */
    @JvmStatic
    fun getSource(uri: Uri): YJAndCameraSearchFrom =
        YJAndCameraSearchFrom.values().firstOrNull { it.fr == uri.getQueryParameter("fr") } ?: YJAndCameraSearchFrom.FROM_UNKNOWN

    private fun isAppLink(uri: Uri, host: String) = uri.scheme == DispatchLauncherModule.SCHEME && uri.host == host
}
