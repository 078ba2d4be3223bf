package jp.co.weltalin.android.yjtop.pacific

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** Shares an article's title and address through the system's share sheet or a given app's page. */
object ShareHelper {

    private fun send(activity: Activity, text: String, subject: String?) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        subject?.let { intent.putExtra(Intent.EXTRA_SUBJECT, it) }
        activity.startActivity(Intent.createChooser(intent, null))
    }

    @JvmStatic
    fun shareUrl(activity: Activity, url: String) = send(activity, url, null)

    /** "title url", the title as the subject. */
    @JvmStatic
    fun shareTextWithUrl(activity: Activity, text: String, url: String) = send(activity, "$text $url", text)

    /** [text] alone; a mail takes [url] as its subject. */
    @JvmStatic
    fun shareMessage(activity: Activity, text: String, url: String?) = send(activity, text, url)

    /** Facebook's share page for [url]. */
    @JvmStatic
    fun shareToFacebook(activity: Activity, title: String, url: String) =
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url) + "&t=" + Uri.encode(title))))

    /** X's post page with "title url". */
    @JvmStatic
    fun shareToTwitter(activity: Activity, title: String, url: String) =
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode("$title $url"))))
}
