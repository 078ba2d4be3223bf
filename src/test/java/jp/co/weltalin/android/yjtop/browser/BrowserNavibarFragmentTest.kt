/*
 * Checks, under Robolectric, that the browser screen's navigation bar reloads the current tab's
 * web view, and that tapping its search box starts the search screen with the results page the
 * user came from. The test builds the activity and fills the current tab's history with a results
 * page and then an article. It then attaches the fragment and reads each outcome from the web view
 * shadow and from the next started activity.
 */
package jp.co.weltalin.android.yjtop.browser

import android.view.View
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.search.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowserNavibarFragmentTest {
    /**
     * Runs before each test, so the start checks are recorded before any activity is built.
     */
    @Before
    fun setUpStart() = startChecked()

    @Test
    fun reloadsThePageAndItsBoxSearchesFromTheResultsPageItCameFrom() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val results = "https://search.weltalin.co.jp/search?p=rain&fr=app"
        val page = "https://news.portal.example/articles/5"
        val activity = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, page))
            .setup().get()
        val webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView
        // History order matters: the results page sits one entry behind the article, and it is
        // that earlier entry the search box must report as browsing_query.
        shadowOf(webView).pushEntryToHistory(results)
        shadowOf(webView).pushEntryToHistory(page)
        val fragment = BrowserNavibarFragment()
        // commitNow attaches the fragment at once, so requireView works on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()

        view.findViewById<View>(R.id.browser_reload_button).performClick()
        assertEquals(1, shadowOf(webView).reloadInvocations)

        view.findViewById<View>(R.id.header_search_box).performClick()
        val search = shadowOf(activity).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, search.component?.className)
        // The origin is compared by enum ordinal because the extra carries an int; -1 is only the
        // default returned when the extra is absent.
        assertEquals(SearchFr.OriginService.BROWSER.ordinal, search.getIntExtra("from_service", -1))
        assertEquals(results, search.getStringExtra("browsing_query"))
        assertEquals(View.GONE, view.findViewById<View>(R.id.browser_overlay).visibility)
    }
}
