package jp.co.weltalin.android.yjtop.browser

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowserActivityTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    private fun shownWebView(activity: BrowserActivity): WebView =
        activity.requireBrowser().tabManager().getCurrentTab()!!.webView

    @Test
    fun linkOpensInBrowserAndLoadsInItsWebView() {
        val url = "https://news.portal.example/articles/1"
        val activity = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, url))
            .setup().get()

        val webView = shownWebView(activity)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        // shown in the page (BrowserFragment)
        assertTrue(activity.findViewById<android.view.ViewGroup>(jp.co.weltalin.android.yjtop.R.id.fl_browser_container)
            .indexOfChild(webView) >= 0)
    }

    @Test
    fun backGoesBackInPageHistoryThenLeaves() {
        val first = "https://www.portal.example/"
        val second = "https://news.portal.example/articles/2"
        val controller = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, first)).setup()
        controller.newIntent(BrowserIntents.createIntent(context, second))
        val activity = controller.get()
        val webView = shownWebView(activity)
        assertEquals(1, activity.requireBrowser().getTabCount())
        assertEquals(second, shadowOf(webView).lastLoadedUrl)
        // Robolectric's WebView keeps no history of its own: record the two visited pages.
        shadowOf(webView).pushEntryToHistory(first)
        shadowOf(webView).pushEntryToHistory(second)

        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertEquals(first, webView.originalUrl)
        assertFalse(activity.isFinishing)

        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageLinkToGooglePlayOpensTheStoreInsteadOfLoading() {
        val url = "https://www.portal.example/"
        val activity = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, url))
            .setup().get()
        val webView = shownWebView(activity)
        val link = Uri.parse("https://play.google.com/store/apps/details?id=jp.example.app")

        val overridden = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = link
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })

        assertTrue(overridden)
        assertEquals(Uri.parse("market://details?id=jp.example.app"), shadowOf(activity).nextStartedActivity.data)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertEquals(1, activity.requireBrowser().getTabCount())
    }
}
