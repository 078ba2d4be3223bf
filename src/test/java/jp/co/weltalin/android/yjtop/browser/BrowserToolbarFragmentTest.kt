/*
 * Checks the toolbar's footer actions against a set-up browser screen: history back and forward,
 * opening the page in another browser, sharing, favorites, find in page and copying the link. Each
 * test builds BrowserActivity on one link and reaches the toolbar through the BrowserFragment
 * tagged in the activity's fragment manager. It also pushes the link into the current tab's
 * history, so that the actions see it as the current page. Results are read from the web view
 * shadow, the started activities and the clipboard.
 */
package jp.co.weltalin.android.yjtop.browser

import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.favorites.FavoritesActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowserToolbarFragmentTest {
    @Before
    fun setUpStart() = startChecked()

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * Builds and sets up the activity, then returns it together with its toolbar.
     */
    private fun open(url: String): Pair<BrowserActivity, BrowserToolbarFragment> {
        val activity = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, url))
            .setup().get()
        return activity to toolbarOf(activity)
    }

    /** The toolbar sits in the screen's page (BrowserFragment). */
    private fun toolbarOf(activity: BrowserActivity) =
        (activity.supportFragmentManager.findFragmentByTag("BrowserFragment") as BrowserFragment).getToolbarFragment()!!

    @Test
    fun footerGoesBackAndForwardInThePageHistory() {
        val first = "https://www.portal.example/"
        val second = "https://news.portal.example/articles/3"
        val (activity, toolbar) = open(first)
        val webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView
        // Two history entries leave the web view on the second page, so back moves to the first
        // page and forward returns to the second.
        shadowOf(webView).pushEntryToHistory(first)
        shadowOf(webView).pushEntryToHistory(second)

        toolbar.createFooterActionListener().onBackClick()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        // originalUrl follows the shadow's history position, which shows where each move landed.
        assertEquals(first, webView.originalUrl)

        toolbar.createFooterActionListener().onForwardClick()
        assertEquals(1, shadowOf(webView).goForwardInvocations)
        assertEquals(second, webView.originalUrl)
    }

    @Test
    fun openInBrowserTakesAnotherBrowserWithoutChrome() {
        val url = "https://news.portal.example/articles/16"
        val (activity, toolbar) = open(url)
        shadowOf(activity.requireBrowser().tabManager().getCurrentTab()!!.webView).pushEntryToHistory(url)
        // With checkActivities on, a start only succeeds if some activity resolves the intent. The
        // resolve info added for ACTION_VIEW on the link provides one.
        shadowOf(activity.application).checkActivities(true)
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)),
            android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "org.browser"; name = "Browser" } })

        toolbar.createFooterActionListener().onOpenBrowserClick()

        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(url, opened.dataString)
        // The view intent carries no package, so the system picks the browser.
        assertEquals(null, opened.`package`)
    }

    @Test
    fun pageIsSharedAndKeptInFavorites() {
        val url = "https://news.portal.example/articles/4"
        val (activity, toolbar) = open(url)
        shadowOf(activity.requireBrowser().tabManager().getCurrentTab()!!.webView).pushEntryToHistory(url)

        toolbar.createFooterActionListener().onShareClick()
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The page link travels as EXTRA_TEXT of the intent wrapped in the chooser.
        assertEquals(url, (share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT))

        toolbar.requireView().findViewById<View>(R.id.browser_btn_favorites).performClick()
        assertEquals(FavoritesActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun recreatedScreenGetsAToolbarOnItsNewBrowser() {
        val url = "https://news.portal.example/articles/7"
        val controller = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, url)).setup()
        // recreate destroys and rebuilds the activity, so the toolbar and web view are fetched
        // again from the new instance.
        controller.recreate()
        val activity = controller.get()
        val toolbar = toolbarOf(activity)
        val webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView
        shadowOf(webView).pushEntryToHistory(url)

        toolbar.createFooterActionListener().onShareClick()
        assertEquals(url, shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun actionMenuFindsInThePageCopiesItsLinkAndOpensItInTheBrowser() {
        val url = "https://news.portal.example/articles/8"
        val (activity, toolbar) = open(url)
        shadowOf(activity.requireBrowser().tabManager().getCurrentTab()!!.webView).pushEntryToHistory(url)
        val page = activity.supportFragmentManager.findFragmentByTag("BrowserFragment") as BrowserFragment
        val menu = toolbar.createFooterActionListener()

        menu.onFindClick()
        // The find bar is shown only once the main looper is idled, so the check comes after
        // idling.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, page.isFindInPageHidden())

        menu.onCopyUrlClicked()
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        assertEquals(url, clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Opening in the browser from this menu is checked only for its action and data.
        menu.onOpenBrowserClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(url, opened.dataString)
    }
}
