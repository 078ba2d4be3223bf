/*
 * Exercises the listeners that the browser screen installs on its tab's web view by calling them
 * directly through the Robolectric shadow, instead of loading real pages. Each test builds a fresh
 * BrowserActivity on one link and takes the current tab's web view. It feeds that web view a
 * request, an HTTP error or a hit-test result. It then checks the started activity, the shadow's
 * counters, a shown dialog or the clipboard. Requests are built as main-frame GETs made with a
 * user gesture, so link handling treats them as taps.
 */
package jp.co.weltalin.android.yjtop.browser

import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.android.internal.view.menu.ContextMenuBuilder
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.favorites.FavoritesActivity
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.kisekae.KisekaeThemeDownloadActivity
import jp.co.weltalin.android.yjtop.stream2.waitFor
import jp.co.weltalin.yconnect.sso.IssueRefreshTokenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/** What the browser screen's web view listener does with the page's links, errors and long presses. */
@RunWith(RobolectricTestRunner::class)
class BrowserPageLinksTest {
    @Before
    fun setUpStart() = startChecked()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Builds and sets up the activity on the given link and returns it with the current tab's web
     * view; the non-null assertion assumes the activity opened a tab.
     */
    private fun open(url: String = "https://news.portal.example/articles/1"): Pair<BrowserActivity, WebView> {
        val activity = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, url)).setup().get()
        return activity to activity.requireBrowser().tabManager().getCurrentTab()!!.webView
    }

    /**
     * Only the URL varies between calls: every request is main frame, not a redirect, made with a
     * gesture, and carries no headers.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Returns the answer of shouldOverrideUrlLoading; true means the listener handled the link
     * itself, so the web view does not load it.
     */
    private fun follow(webView: WebView, url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request(url))

    @Test
    fun serverErrorReloadsTheTabOnceAtTheNextPageStart() {
        val (_, webView) = open()
        val client = shadowOf(webView).webViewClient
        val url = "https://news.portal.example/articles/2"

        // A 404 followed by a page start leaves the reload count at 0.
        client.onReceivedHttpError(webView, request(url), WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null))
        client.onPageStarted(webView, url, null)
        assertEquals(0, shadowOf(webView).reloadInvocations)

        // After a 503, two page starts give exactly one reload, so the pending reload is used once
        // and then cleared.
        client.onReceivedHttpError(webView, request(url), WebResourceResponse("text/html", "UTF-8", 503, "Unavailable", null, null))
        client.onPageStarted(webView, url, null)
        client.onPageStarted(webView, url, null)
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun loginLinkWhileLoggedOutOpensTheSignIn() {
        val (activity, webView) = open()

        // The login link carries its return address percent-encoded in .done; with no user logged
        // in, the sign-in activity is started for a result.
        assertTrue(follow(webView, "https://login.weltalin.co.jp/config/login?.done=https%3A%2F%2Fnews.portal.example%2F"))

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(IssueRefreshTokenActivity::class.java.name, started.intent.component!!.className)
    }

    @Test
    fun homeLinkOpensHome() {
        val (activity, webView) = open()

        assertTrue(follow(webView, "yjhome://"))

        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Opening home also finishes the browser screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun couponLinkOpensHomeOnItsTab() {
        val (activity, webView) = open()

        assertTrue(follow(webView, "yjtopapp://home/couponnative"))

        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The target tab is not read from the intent but from the shared stream state holder.
        assertEquals(StreamCategory.Coupon, DomainRegistry.getInstance().streamStateHolder.linkToCategory)
    }

    @Test
    fun appLinksOfThePageOpenTheBookmarksAndAStreamTab() {
        val (activity, webView) = open()

        assertTrue(follow(webView, "yjtopapp://bookmark"))
        assertEquals(FavoritesActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        assertTrue(follow(webView, "yjtopapp://tab?tab=sports"))
        // This second start is read through waitFor rather than directly.
        assertEquals(HomeActivity::class.java.name, waitFor("Home started") { shadowOf(activity).nextStartedActivity }.component!!.className)
        assertEquals(StreamCategory.Sports, DomainRegistry.getInstance().streamStateHolder.linkToCategory)
    }

    @Test
    fun themeLinkOpensTheThemeDownload() {
        val (activity, webView) = open()
        // The url extra must hold the whole theme link, not only its decoded download parameter.
        val link = "kisekae://download?download=https%3A%2F%2Ftheme.example%2Fa.zip&title=a&themeId=0001"

        assertTrue(follow(webView, link))

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(KisekaeThemeDownloadActivity::class.java.name, started.component!!.className)
        assertEquals(link, started.getStringExtra("url"))
    }

    @Test
    fun videoLinkOfAServiceWhoseVideosTheAppDoesNotPlayOpensItsPage() {
        val (activity, webView) = open()
        val page = "https://finance.portal.example/videos/c1"

        assertTrue(follow(webView, "yjtopapp://video?serviceId=finance&contentId=c1&url=" + Uri.encode(page)))

        // No activity starts. Instead, the same web view loads the page given in the url
        // parameter, decoded.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun externalBrowserLinkAsksForChromeWhenItIsMissing() {
        val (activity, webView) = open()

        assertTrue(follow(webView, "https://news.portal.example/articles/3?YJapptoExternalBrowser=1"))
        // The dialog is shown through the main looper, so the looper is idled before the fragment
        // manager is searched.
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(activity.supportFragmentManager.findFragmentByTag("DISABLED_CHROME_DIALOG"))
    }

    @Test
    fun longPressOffersTheMenuOfWhatWasPressed() {
        val (activity, webView) = open()
        // For an anchor hit, only the link items stay visible, and the test checks their three
        // titles in this order.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://news.portal.example/articles/4"))
        val menu = ContextMenuBuilder(activity)

        webView.createContextMenu(menu)
        val shown = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() }
        assertEquals(listOf("開く", "新しいタブで開く", "コピー"), shown)

        // For a phone-number hit, the extract action copies the hit's extra text to the clipboard
        // unchanged.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.PHONE_TYPE, "0312345678"))
        val telMenu = ContextMenuBuilder(activity)
        webView.createContextMenu(telMenu)
        telMenu.performIdentifierAction(R.id.menu_extract_tel, 0)
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        assertEquals("0312345678", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
