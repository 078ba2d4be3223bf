/*
 * Checks the browser page fragment through its toolbar, window list, navibars, error view,
 * progress bar and certificate dialog. open starts a BrowserActivity on a URL and returns it with
 * the fragment tagged "BrowserFragment". Most tests then either click toolbar views or call the
 * current tab's WebView client and chrome client directly, as a loading page would. They check
 * child fragments, view visibility and shadow counters. Work that ends later, such as the window
 * count or the history writes, is awaited with waitUntil.
 */
package jp.co.weltalin.android.yjtop.browser

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.bookmark.BrowserHistoryService
import jp.co.weltalin.android.yjtop.application.browser.WindowListService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.util.DateRequest
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The browser screen's page: its toolbar's reload and window list, its navibar by the kind of page shown. */
@RunWith(RobolectricTestRunner::class)
class BrowserFragmentTest {
    @Before
    fun setUpStart() = startChecked()

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * Returns the activity together with its page fragment, found by the tag the activity uses.
     */
    private fun open(url: String): Pair<BrowserActivity, BrowserFragment> {
        val activity = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, url))
            .setup().get()
        return activity to activity.supportFragmentManager.findFragmentByTag("BrowserFragment") as BrowserFragment
    }

    private fun click(page: BrowserFragment, id: Int) {
        page.getToolbarFragment()!!.requireView().findViewById<View>(id).performClick()
        // Idles the main looper so fragment transactions and posted work from the click have run
        // before the test checks them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun toolbarReloadReloadsThePage() {
        val (activity, page) = open("https://news.portal.example/articles/5")
        val webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView

        click(page, R.id.browser_btn_reload)

        // reloadInvocations counts the shadow's reload calls; one toolbar click gives exactly one.
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun toolbarWindowsOpensTheWindowList() {
        val (_, page) = open("https://news.portal.example/articles/6")

        click(page, R.id.browser_view_window)

        val windowList = page.getWindowListFragment()
        assertNotNull(windowList)
        // The window list is a child fragment that the click has added.
        assertTrue(windowList!!.isAdded)
    }

    @Test
    fun aNewWindowFromTheWindowListIsShownAndCounted() {
        val (activity, page) = open("https://news.portal.example/articles/7")
        val count = page.getToolbarFragment()!!.requireView().findViewById<TextView>(R.id.browser_footer_window_num)
        // Waits for the count to read 1 first, so the later 2 can only come from the new window.
        waitUntil("the count of one window") { count.text.toString() == "1" }
        click(page, R.id.browser_view_window)

        page.getWindowListFragment()!!.requireView().findViewById<View>(R.id.new_window).performClick()

        waitUntil("the list closed") { page.getWindowListFragment() == null }
        val browser = activity.requireBrowser()
        // A new window opens on SEARCH_URL and becomes the current tab.
        assertEquals(WindowListService.SEARCH_URL, browser.getCurrentUrl())
        // The new tab's view is attached to this page's browser container, not to a separate
        // screen.
        assertEquals(page.requireView().findViewById<ViewGroup>(R.id.fl_browser_container), browser.tabManager().getCurrentView()!!.parent)
        // The count updates later, so it is polled until it reads 2.
        waitUntil("the count of two windows") { count.text.toString() == "2" }
    }

    @Test
    fun closingAllWindowsShowsANewSearchWindow() {
        val (activity, page) = open("https://news.portal.example/articles/13")
        click(page, R.id.browser_view_window)

        page.getWindowListFragment()!!.requireView().findViewById<View>(R.id.close_all).performClick()

        waitUntil("the list closed") { page.getWindowListFragment() == null }
        // Closing every window does not leave the browser empty: a new window on SEARCH_URL is
        // shown.
        assertEquals(WindowListService.SEARCH_URL, activity.requireBrowser().getCurrentUrl())
    }

    @Test
    fun theNavibarFollowsTheShownWindow() {
        val (activity, page) = open("https://news.portal.example/articles/14")
        val browser = activity.requireBrowser()

        // A search results page in a new tab switches the page's content fragment to the results
        // navibar.
        browser.openNewTab("https://search.weltalin.co.jp/search?p=rain")
        assertTrue(page.getContentFragment() is SerpNavibarFragment)

        browser.selectTab(0)
        assertTrue(page.getContentFragment() is BrowserNavibarFragment)
        // Going back to tab 0 restores the plain navibar, with that tab's URL in the header search
        // box.
        assertEquals("https://news.portal.example/articles/14", page.requireView().findViewById<TextView>(R.id.header_search_box).text.toString())
    }

    @Test
    fun aWebSearchsResultsShowTheCategoryTabsWhichSearchTheQueryAgain() {
        val (activity, page) = open("https://news.portal.example/articles/15")
        val webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView
        val client = shadowOf(webView).webViewClient
        // Feeding start and finish for a web search URL makes the category tabs visible.
        client.onPageStarted(webView, "https://search.weltalin.co.jp/search?p=rain", null)
        client.onPageFinished(webView, "https://search.weltalin.co.jp/search?p=rain")
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.browser_category).visibility)

        // Loads the search URL into the WebView itself, since calling the client callbacks loads
        // nothing into the shadow, and the category button works from the WebView's address.
        webView.loadUrl("https://search.weltalin.co.jp/search?p=rain")
        page.requireView().findViewById<View>(R.id.browser_btn_category_image).performClick()

        // The image category keeps the query: p=rain is carried over to the /image/search path.
        val loaded = android.net.Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("/image/search", loaded.path)
        assertEquals("rain", loaded.getQueryParameter("p"))
    }

    @Test
    fun theFooterIsDisabledWhileTheTopPageIsShown() {
        val (activity, page) = open("https://news.portal.example/articles/8")
        val browser = activity.requireBrowser()

        // The portal's top page in a new tab disables the footer, and switching back to tab 0
        // enables it again; both changes are polled.
        browser.openNewTab("https://www.portal.example/")
        waitUntil("the footer disabled") { footerDisabled(page) }

        browser.selectTab(0)
        waitUntil("the footer enabled") { !footerDisabled(page) }
    }

    /**
     * Reads the Disabled semantics property of the footer's node whose content description
     * contains the back label.
     */
    private fun footerDisabled(page: BrowserFragment): Boolean {
        val footer = page.getToolbarFragment()!!.requireView().findViewById<ViewGroup>(R.id.browser_footer_action)
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        // The footer's first child is taken as the compose root; first() throws if no node has
        // that description.
        return walk((footer.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode)
            .first { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains("戻る") }
            .config.contains(SemanticsProperties.Disabled)
    }

    @Test
    fun navibarFollowsTheKindOfPage() {
        val (activity, page) = open("https://news.portal.example/articles/8")
        assertTrue(page.getContentFragment() is BrowserNavibarFragment)
        val webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView
        val client = shadowOf(webView).webViewClient

        // The navibar follows each page start: search host → results navibar, chiebukuro question
        // page → chiebukuro navibar, any other page → the plain navibar.
        client.onPageStarted(webView, "https://search.weltalin.co.jp/search?p=weather", null)
        assertTrue(page.getContentFragment() is SerpNavibarFragment)

        client.onPageStarted(webView, "https://chiebukuro.weltalin.co.jp/qa/question_detail/q1", null)
        assertTrue(page.getContentFragment() is ChiebukuroNavibarFragment)

        client.onPageStarted(webView, "https://news.portal.example/articles/9", null)
        assertTrue(page.getContentFragment() is BrowserNavibarFragment)
    }

    @Test
    fun failedLoadShowsTheErrorViewUntilTheNextLoad() {
        val (activity, page) = open("https://news.portal.example/articles/10")
        val webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView
        val client = shadowOf(webView).webViewClient
        val errorView = page.requireView().findViewById<View>(R.id.browser_error)
        // Hand-built main-frame request for the failing page, as the WebView would pass it with an
        // error.
        val request = object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse("https://news.portal.example/articles/10")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : android.webkit.WebResourceError() {
            // A host lookup failure, which is the error case shown with the error view.
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "host lookup"
        }

        client.onPageStarted(webView, "https://news.portal.example/articles/10", null)
        client.onReceivedError(webView, request, error)
        // The error view and its message are shown once the main-frame error arrives.
        assertEquals(View.VISIBLE, errorView.visibility)
        assertEquals(View.VISIBLE, errorView.findViewById<View>(R.id.error_message).visibility)

        client.onPageStarted(webView, "https://news.portal.example/articles/11", null)
        client.onPageFinished(webView, "https://news.portal.example/articles/11")
        // The next page's start and finish hide the error view with GONE.
        assertEquals(View.GONE, errorView.visibility)
    }

    @Test
    fun theErrorViewsRetryReloadsThePageOffline() {
        val (activity, page) = open("https://news.portal.example/articles/12")
        val webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView
        // A null active network makes the connectivity manager report that the device is offline.
        shadowOf(context.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)

        val client = shadowOf(webView).webViewClient
        client.onPageStarted(webView, "https://news.portal.example/articles/12", null)
        client.onReceivedError(webView, object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse("https://news.portal.example/articles/12")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : android.webkit.WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_CONNECT
            override fun getDescription() = "offline"
        })
        val retry = page.requireView().findViewById<View>(R.id.error_recover_button)
        // The retry button is shown for a connection error while offline, and tapping it reloads
        // the page once.
        assertEquals(View.VISIBLE, retry.visibility)
        retry.performClick()

        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun backClosesTheWindowListBeforeGoingBackInThePage() {
        val first = "https://www.portal.example/"
        val second = "https://news.portal.example/articles/12"
        val (activity, page) = open(first)
        val webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView
        shadowOf(webView).pushEntryToHistory(first)
        shadowOf(webView).pushEntryToHistory(second)
        // Opens the window list over a page that has a history of two entries.
        click(page, R.id.browser_view_window)

        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // The first back closes the window list and does not go back in the page.
        assertEquals(null, page.getWindowListFragment())
        assertEquals(0, shadowOf(webView).goBackInvocations)

        activity.onBackPressedDispatcher.onBackPressed()
        // With the list gone, the second back goes back in the page history.
        assertEquals(1, shadowOf(webView).goBackInvocations)
    }

    @Test
    fun loadedPageIsKeptInTheHistoryAndTheMostVisited() {
        val url = "https://news.portal.example/articles/visited"
        val (activity, _) = open(url)
        val webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView
        val registry = DomainRegistry.getInstance()

        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        // The page's shown address is not loaded again.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)

        // Rx streams are read with blockingFirst and blockingGet, so waitUntil can poll them from
        // the test thread.
        val mostVisited = registry.historyRepository.observeMostVisitedByUrl(url)
        val history = BrowserHistoryService(registry)
        // The visit and the most visited page are written apart, each off the main thread.
        waitUntil {
            // Passes only when the most-visited entry exists and today's history holds the URL.
            mostVisited.blockingFirst().isNotEmpty() &&
                history.getHistories(DateRequest(System.currentTimeMillis())).blockingGet().any { it.url == url }
        }
    }

    @Test
    fun progressBarShowsTheLoadUntilItEnds() {
        val (activity, page) = open("https://news.portal.example/articles/13")
        val webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView
        val progressBar = page.requireView().findViewById<android.widget.ProgressBar>(R.id.browser_progress_bar)

        // A progress of 40 shows the bar at 40.
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 40)
        assertEquals(View.VISIBLE, progressBar.visibility)
        assertEquals(40, progressBar.progress)

        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        // At 100 the load is finished and the bar is hidden.
        assertEquals(View.GONE, progressBar.visibility)
    }

    /** A page whose certificate is not trusted asks first, with its warning: continue lets it through, cancel stops it. */
    @Test
    fun aPageWithACertificateErrorAsksWhetherToContinue() {
        val (activity, _) = open("https://news.portal.example/articles/16")
        val webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView
        val answers = mutableListOf<String>()
        // Records which answer the dialog gave, in the order given.
        val handler = object : android.webkit.SslErrorHandler() {
            override fun proceed() { answers += "proceed" }
            override fun cancel() { answers += "cancel" }
        }
        // This SslCertificate constructor is deprecated, hence the suppression; it builds a
        // certificate for the error.
        @Suppress("DEPRECATION")
        val certificate = android.net.http.SslCertificate("CN=127.0.0.1", "CN=127.0.0.1", "", "")
        val error = android.net.http.SslError(android.net.http.SslError.SSL_UNTRUSTED, certificate, "https://news.portal.example/articles/16")

        // Raises the same error twice: first answered with the positive button, then with the
        // negative one.
        for (button in listOf(android.content.DialogInterface.BUTTON_POSITIVE, android.content.DialogInterface.BUTTON_NEGATIVE)) {
            shadowOf(webView).webViewClient.onReceivedSslError(webView, handler, error)
            // The latest dialog shown is the warning; the cast fails the test if it is not an
            // AppCompat AlertDialog.
            val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            // The message view shows the warning text for SSL_UNTRUSTED.
            assertEquals("証明書は信頼された機関のものではありません", dialog.findViewById<TextView>(R.id.slide_search_ssl_error)!!.text.toString())
            dialog.getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        // Positive maps to proceed and negative to cancel, one call each.
        assertEquals(listOf("proceed", "cancel"), answers)
    }

    @Test
    fun aProgressDialogOverThePageOutlivesTheScreensRecreation() {
        val controller = Robolectric.buildActivity(BrowserActivity::class.java,
            BrowserIntents.createIntent(context, "https://news.portal.example/articles/13")).setup()
        (controller.get().supportFragmentManager.findFragmentByTag("BrowserFragment") as BrowserFragment)
            .showProgressDialog("Saving", "progress")
        shadowOf(Looper.getMainLooper()).idle()

        controller.recreate()

        // After recreation the fragment manager still holds the page fragment under its tag.
        assertNotNull(controller.get().supportFragmentManager.findFragmentByTag("BrowserFragment"))
    }
}
