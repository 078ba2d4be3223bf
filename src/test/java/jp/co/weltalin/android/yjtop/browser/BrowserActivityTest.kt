/*
 * Starts BrowserActivity from BrowserIntents under Robolectric and checks where each URL goes.
 * Checks are made on the current tab's WebView shadow (the last URL loaded, goBack calls), on the
 * activity's next started intent, and on its finishing flag. Back presses go through the
 * OnBackPressedDispatcher. A page-link override is driven by calling the WebView client with a
 * hand-built WebResourceRequest.
 */
package jp.co.weltalin.android.yjtop.browser

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts
import jp.co.weltalin.android.yjtop.domain.search.Category
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowserActivityTest {
    @Before
    fun setUpStart() = startChecked()

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * The WebView of the browser's current tab; the !! fails the test if the activity opened no
     * tab.
     */
    private fun shownWebView(activity: BrowserActivity): WebView =
        activity.requireBrowser().tabManager().getCurrentTab()!!.webView

    @Test
    fun linkOpensInBrowserAndLoadsInItsWebView() {
        val url = "https://news.portal.example/articles/1"
        val activity = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, url))
            .setup().get()

        val webView = shownWebView(activity)
        // lastLoadedUrl is the shadow's record of the last loadUrl call.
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
        // The second URL arrives as a new intent to the same activity; the tab count of 1 shows it
        // loaded into the existing tab rather than a new one.
        controller.newIntent(BrowserIntents.createIntent(context, second))
        val activity = controller.get()
        val webView = shownWebView(activity)
        assertEquals(1, activity.requireBrowser().getTabCount())
        assertEquals(second, shadowOf(webView).lastLoadedUrl)
        // Robolectric's WebView keeps no history of its own: record the two visited pages.
        shadowOf(webView).pushEntryToHistory(first)
        shadowOf(webView).pushEntryToHistory(second)

        // The first back is used by the page history: goBack runs once, the WebView is back on the
        // first page and the activity stays.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertEquals(first, webView.originalUrl)
        assertFalse(activity.isFinishing)

        // With no page left to go back to, the second back finishes the activity.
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

        // Calls the client's shouldOverrideUrlLoading as the WebView would for a tapped main-frame
        // link.
        val overridden = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = link
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })

        assertTrue(overridden)
        // The Play link is started as a market: intent that keeps the same id query, while the
        // WebView's last load stays the original page and no tab is added.
        assertEquals(Uri.parse("market://details?id=jp.example.app"), shadowOf(activity).nextStartedActivity.data)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertEquals(1, activity.requireBrowser().getTabCount())
    }

    @Test
    fun linkOpenedBeforeTheFirstStartGoesThroughTheSplashFirst() {
        // Sets the startup-checked flag to false after the shared setUp, so this activity sees a
        // first start.
        DomainRegistry.getInstance().preferenceRepositories.startup().setStartupChecked(false)
        val url = "https://news.portal.example/articles/3"
        val activity = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, url))
            .setup().get()

        val splash = shadowOf(activity).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        // The splash receives launch_source 2 and the link as its data; the browser itself
        // finishes.
        assertEquals(2, splash.getIntExtra("launch_source", 0))
        assertEquals(Uri.parse(url), splash.data)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun leavingAPageOpenedFromANotificationShowsHome() {
        // The last argument marks the intent as coming from an external push, by the From enum's
        // ordinal.
        val intent = BrowserIntents.createIntent(context, "https://news.portal.example/", BrowserConsts.From.EXTERNAL_PUSH.ordinal)
        val activity = Robolectric.buildActivity(BrowserActivity::class.java, intent).setup().get()

        activity.onBackPressedDispatcher.onBackPressed()

        // Leaving such a page starts HomeActivity rather than only closing the browser.
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageOutsideTheOwnSitesIsMarkedForANewTab() {
        val outside = Robolectric.buildActivity(BrowserActivity::class.java,
            BrowserIntents.createIntent(context, "https://www.example.com/")).setup().get()
        val own = Robolectric.buildActivity(BrowserActivity::class.java,
            BrowserIntents.createIntent(context, "https://chiebukuro.weltalin.co.jp/q/1")).setup().get()

        // The flag is read back from the activity's own intent, so the activity writes it there
        // while starting.
        assertTrue(outside.intent.getBooleanExtra(BrowserActivity.EXTRA_FORCE_NEW_TAB, false))
        assertFalse(own.intent.getBooleanExtra(BrowserActivity.EXTRA_FORCE_NEW_TAB, false))
    }

    @Test
    fun searchResultsPageOpenedHereTurnsTheCategoriesIndexingOn() {
        // The preference is read through the presenter module's factory, the same one the screen
        // uses.
        val indexing = DefaultBrowserPresenterModule().createIndexingPreference()
        Robolectric.buildActivity(BrowserActivity::class.java,
            BrowserIntents.createIntent(context, "https://www.portal.example/")).setup()
        // An ordinary page leaves category indexing off.
        assertFalse(indexing.isEnabled)

        // The web category's URL with a p= query counts as a results page.
        Robolectric.buildActivity(BrowserActivity::class.java,
            BrowserIntents.createIntent(context, Category.WEB.url + "?p=weather")).setup()
        assertTrue(indexing.isEnabled)
        // Indexing ends up enabled and not pending, so the switch takes effect at once.
        assertFalse(indexing.isPending)
    }
}
