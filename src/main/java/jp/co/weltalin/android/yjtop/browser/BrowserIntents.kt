package jp.co.weltalin.android.yjtop.browser

import android.content.Context
import android.content.Intent
import android.net.Uri
import jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts

/**
 * Intents that open a page in the app's browser screen, with where the request came from
 * (`BrowserConsts.From` ordinal).
 */
object BrowserIntents {

    const val EXTRA_FROM = "from"

    @JvmStatic
    fun create(context: Context, uri: Uri): Intent =
        Intent(Intent.ACTION_VIEW, uri).setClass(context, BrowserActivity::class.java)

    /** The browser screen with its default page. */
    @JvmStatic
    fun createDefaultIntent(context: Context): Intent = Intent(Intent.ACTION_VIEW).setClass(context, BrowserActivity::class.java)

    @JvmStatic
    @JvmOverloads
    fun createIntent(context: Context, url: String, from: Int = BrowserConsts.From.INTERNAL.ordinal): Intent =
        create(context, Uri.parse(url)).putExtra(EXTRA_FROM, from)

    @JvmStatic
    fun createIntent(context: Context, uri: Uri, from: BrowserConsts.From): Intent =
        create(context, uri).putExtra(EXTRA_FROM, from.ordinal)
}
