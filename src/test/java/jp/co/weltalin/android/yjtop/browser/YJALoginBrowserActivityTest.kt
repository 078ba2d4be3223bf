/*
 * Covers the login browser activity. On launch its WebView loads a login page whose .done
 * parameter names the return address, and its WebViewClient finishes the activity only when a page
 * outside the login host starts loading. The start button instead passes the registration page to
 * the browser activity and finishes this one.
 */
package jp.co.weltalin.android.yjtop.browser

import android.net.Uri
import android.view.View
import android.webkit.WebView
import jp.co.weltalin.android.yjtop.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The older sign-in browser: the login page, closed when the login leaves it; its button opens the registration. */
@RunWith(RobolectricTestRunner::class)
class YJALoginBrowserActivityTest {
    private fun open() = Robolectric.buildActivity(YJALoginBrowserActivity::class.java).setup().get()

    @Test
    fun loginPageShowsUntilTheLoginReturns() {
        val activity = open()
        val webView = activity.findViewById<WebView>(R.id.main_webview)
        val login = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("login.weltalin.co.jp", login.host)
        assertEquals("http://www.weltalin.co.jp", login.getQueryParameter(".done"))

        // The client's onPageStarted is called directly, as the WebView would call it on
        // navigation; a later step on the login host keeps the activity open.
        shadowOf(webView).webViewClient.onPageStarted(webView, "https://login.weltalin.co.jp/config/login?step=2", null)
        assertFalse(activity.isFinishing)
        shadowOf(webView).webViewClient.onPageStarted(webView, "http://www.weltalin.co.jp/", null)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun registerOpensTheRegistrationInTheBrowserScreen() {
        val activity = open()

        activity.findViewById<View>(R.id.start_button).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, started.component!!.className)
        // The registration address travels as the intent's data rather than as an extra.
        assertEquals("https://account.edit.weltalin.co.jp/registration", started.dataString)
        assertTrue(activity.isFinishing)
    }
}
