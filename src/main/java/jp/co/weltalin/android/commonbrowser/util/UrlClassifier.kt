package jp.co.weltalin.android.commonbrowser.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import java.net.URISyntaxException

/**
 * Sorts a URL the browser is asked to open: pages it loads itself, and URLs that belong to another
 * app (phone dialer, app links, Google Play, `intent:` URIs), with the intent that opens them.
 */
class UrlClassifier(private val context: Context) {

    enum class Type {
        WEB_URL,
        WTAI_MC,
        WEB_URL_ASSOCIATED_APP_AVAILABLE,
        WEB_URL_GOOGLE_PLAY,
        GOOGLE_PLAY_FOR_INSTALL,
        LAUNCH_APP
    }

    class Result(val type: Type, val intent: Intent?) {
        /** True when the URL is for another app rather than a page to load. */
        val isMatched: Boolean get() = type != Type.WEB_URL
    }

    fun classify(url: String): Result {
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase() ?: return Result(Type.WEB_URL, null)
        return when (scheme) {
            "http", "https" -> classifyWebUrl(uri)
            "about", "javascript", "data", "file", "content", "blob" -> Result(Type.WEB_URL, null)
            "wtai" -> classifyWtai(url)
            "intent" -> classifyIntentUri(url)
            else -> Result(Type.LAUNCH_APP, Intent(Intent.ACTION_VIEW, uri))
        }
    }

    private fun classifyWebUrl(uri: Uri): Result {
        if (uri.host == "play.google.com" && uri.path?.startsWith("/store/apps/details") == true) {
            val id = uri.getQueryParameter("id") ?: return Result(Type.WEB_URL, null)
            return Result(Type.WEB_URL_GOOGLE_PLAY, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        }
        // An app that declares this host in its link filter takes the URL; browsers declare none.
        val intent = Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
        val app = context.packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)
            .firstOrNull { info ->
                info.activityInfo.packageName != context.packageName &&
                    (info.filter?.countDataAuthorities() ?: 0) > 0
            } ?: return Result(Type.WEB_URL, null)
        intent.setPackage(app.activityInfo.packageName)
        return Result(Type.WEB_URL_ASSOCIATED_APP_AVAILABLE, intent)
    }

    /** `wtai://wp/mc;NUMBER` makes a call: the dialer with the number. */
    private fun classifyWtai(url: String): Result {
        val prefix = "wtai://wp/mc;"
        if (!url.startsWith(prefix, ignoreCase = true)) return Result(Type.WEB_URL, null)
        return Result(Type.WTAI_MC, Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url.substring(prefix.length))))
    }

    /** An `intent:` URI starts its app, or opens the app's store page when the app is not installed. */
    private fun classifyIntentUri(url: String): Result {
        val intent = try {
            Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        } catch (e: URISyntaxException) {
            return Result(Type.WEB_URL, null)
        }
        intent.component = null
        intent.selector = null
        val pkg = intent.`package`
        if (pkg != null && context.packageManager.getLaunchIntentForPackage(pkg) == null &&
            context.packageManager.queryIntentActivities(intent, 0).isEmpty()) {
            return Result(Type.GOOGLE_PLAY_FOR_INSTALL, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")))
        }
        return Result(Type.LAUNCH_APP, intent)
    }
}
