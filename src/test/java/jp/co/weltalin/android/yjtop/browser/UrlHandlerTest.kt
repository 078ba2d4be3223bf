/*
 * Exercises the browser's URL handler on links a page might request, each time in a freshly opened
 * browser activity. A true result from handleUrl means the handler dealt with the URL itself, by
 * starting another app or loading a different address. A false result leaves the URL for the
 * browser to load as usual.
 */
package jp.co.weltalin.android.yjtop.browser

import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** How the browser sorts the URLs a page asks for (UrlHandler over UrlClassifier). */
@RunWith(RobolectricTestRunner::class)
class UrlHandlerTest {
    @Before
    fun setUpStart() = startChecked()

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val page = "https://www.portal.example/"

    /**
     * Each test builds its own activity on the same start page, so no tabs or started intents
     * carry over between tests.
     */
    private fun open(): BrowserActivity =
        Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, page)).setup().get()

    @Test
    fun callLinkOpensTheDialerAndClosesItsTab() {
        val activity = open()
        val browser = activity.requireBrowser()
        val tab = browser.addTab("https://www.portal.example/shop")

        // The call link is handled with the id of the extra tab and the current page; the tab
        // count falls back to 1 afterwards, so that tab is closed once the dialer is started.
        assertTrue(browser.urlHandler.handleUrl("wtai://wp/mc;0312345678", tab.getId(), page))

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, started.action)
        // Only the digits after the semicolon of the call link become the tel: URI.
        assertEquals(Uri.parse("tel:0312345678"), started.data)
        assertEquals(1, browser.getTabCount())
    }

    @Test
    fun intentForAMissingAppLoadsItsFallbackElseOpensTheStore() {
        val activity = open()
        val browser = activity.requireBrowser()
        val webView = browser.tabManager().getCurrentTab()!!.webView

        val withFallback = "intent://open#Intent;scheme=exampleapp;package=jp.example.app;" +
            "S.browser_fallback_url=https%3A%2F%2Fapp.portal.example%2F;end"
        // The fallback address is percent-encoded inside the intent URI and must arrive decoded in
        // the current WebView, with no activity started for the absent package.
        assertTrue(browser.urlHandler.handleUrl(withFallback))
        assertEquals("https://app.portal.example/", shadowOf(webView).lastLoadedUrl)
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        assertTrue(browser.urlHandler.handleUrl("intent://open#Intent;scheme=exampleapp;package=jp.example.app;end"))
        // Without a fallback, the handler starts a market: URI whose id is the intent's package
        // name.
        assertEquals(Uri.parse("market://details?id=jp.example.app"), shadowOf(activity).nextStartedActivity.data)

        // A page of the web stays in the browser.
        assertFalse(browser.urlHandler.handleUrl("https://news.portal.example/"))
    }
}
