package jp.co.weltalin.android.yjtop.pacific

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import jp.co.weltalin.android.yjtop.browser.BrowserIntents

/**
 * Shares an article to one app (X, Facebook, LINE) from the page's share links: the text goes to the
 * app when it is installed; otherwise the link's browser address (`brlink`) opens in the browser screen.
 */
object SocialShareUtils {

    @JvmStatic
    fun shareToTwitter(activity: Activity, browserLink: String, text: String) = share(activity, "com.twitter.android", text, browserLink)

    @JvmStatic
    fun shareToFacebook(activity: Activity, browserLink: String, url: String) = share(activity, "com.facebook.katana", url, browserLink)

    @JvmStatic
    fun shareToLine(activity: Activity, text: String) = share(activity, "jp.naver.line.android", text, null)

    private fun share(activity: Activity, packageName: String, text: String, browserLink: String?) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text).setPackage(packageName)
        try {
            activity.startActivity(send)
        } catch (e: ActivityNotFoundException) {
            browserLink?.let { activity.startActivity(BrowserIntents.createIntent(activity, it)) }
        }
    }
}
