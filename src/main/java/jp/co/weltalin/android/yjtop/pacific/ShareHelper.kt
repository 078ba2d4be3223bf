package jp.co.weltalin.android.yjtop.pacific

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Hands a page on to other apps: the system share sheet for its URL, or the public share pages of
 * Facebook and X (Twitter), opened as links that the installed app or a browser takes.
 */
object ShareHelper {

    @JvmStatic
    fun shareUrl(activity: Activity, url: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        activity.startActivity(Intent.createChooser(send, null))
    }

    @JvmStatic
    fun shareToFacebook(activity: Activity, title: String, url: String) {
        open(activity, Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon()
            .appendQueryParameter("u", url)
            .appendQueryParameter("t", title))
    }

    @JvmStatic
    fun shareToTwitter(activity: Activity, title: String, url: String) {
        open(activity, Uri.parse("https://twitter.com/intent/tweet").buildUpon()
            .appendQueryParameter("text", title)
            .appendQueryParameter("url", url))
    }

    /** "text url" through the share sheet, the text as the subject. */
    @JvmStatic
    fun shareTextWithUrl(activity: Activity?, text: String, url: String) = send(activity, "$text $url", text)

    /** [text] alone through the share sheet; a mail takes [subject] as its subject. Without an activity nothing is shared. */
    @JvmStatic
    fun shareMessage(activity: Activity?, text: String, subject: String?) = send(activity, text, subject)

    private fun send(activity: Activity?, text: String, subject: String?) {
        activity ?: return
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        subject?.let { send.putExtra(Intent.EXTRA_SUBJECT, it) }
        activity.startActivity(Intent.createChooser(send, null))
    }

    private fun open(activity: Activity, uri: Uri.Builder) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri.build()))
    }
}
