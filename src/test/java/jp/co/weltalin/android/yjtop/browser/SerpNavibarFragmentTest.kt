/*
 * Opens a browser activity directly on a search results page and attaches the results-page
 * navibar, which takes its query from that page. The box shows the page's p parameter, and tapping
 * the box starts the search activity marked as coming from the browser. The search button loads a
 * new results URL into the current tab.
 */
package jp.co.weltalin.android.yjtop.browser

import android.net.Uri
import android.view.View
import android.widget.TextView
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
class SerpNavibarFragmentTest {
    @Before
    fun setUpStart() = startChecked()

    @Test
    fun resultsPageQueryIsShownAndItsBoxOpensSearchAndItsButtonSearchesAgain() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val page = "https://search.weltalin.co.jp/search?p=rain&fr=yjapp3_and_wv"
        val activity = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, page))
            .setup().get()
        val fragment = SerpNavibarFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()

        // Nothing calls showQuery here, so the box text can only come from the opened page's p
        // parameter, rain in this case.
        assertEquals("rain", view.findViewById<TextView>(R.id.header_search_box).text.toString())

        view.findViewById<View>(R.id.header_search_box).performClick()
        val search = shadowOf(activity).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, search.component?.className)
        // -1 as the default keeps a missing extra from matching the BROWSER ordinal.
        assertEquals(SearchFr.OriginService.BROWSER.ordinal, search.getIntExtra("from_service", -1))

        view.findViewById<View>(R.id.header_search_button).performClick()
        val webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView
        // The reloaded URL is parsed instead of compared whole, so any extra parameters do not
        // matter; only path, p and fr are pinned, and fr must equal the value in the opened page.
        val searched = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("rain", searched.getQueryParameter("p"))
        assertEquals("yjapp3_and_wv", searched.getQueryParameter("fr"))
        assertEquals("/search", searched.path)
    }
}
