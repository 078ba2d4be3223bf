/*
 * Checks the navibar fragment under test inside a browser activity. A query passed to showQuery
 * appears in its search field, and its search button loads the page URL given with that query into
 * the current tab's WebView. Its search box starts the search activity, carrying the query and the
 * originating service ordinal.
 */
package jp.co.weltalin.android.yjtop.browser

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
class ChiebukuroNavibarFragmentTest {
    @Before
    fun setUpStart() = startChecked()

    @Test
    fun pageQueryIsShownAndSearchesAgainOrOpensSearch() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val page = "https://chiebukuro.weltalin.co.jp/search/?p=rain&fr=chie_sp"
        // The browser opens on an unrelated start page, so the later lastLoadedUrl check can pass
        // only if the search button itself loaded the page handed to showQuery.
        val activity = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, "https://www.portal.example/"))
            .setup().get()
        val fragment = ChiebukuroNavibarFragment()
        // commitNow attaches the fragment synchronously, so requireView below has a view to
        // return; a queued commit would leave it unattached at this point.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()

        fragment.showQuery("rain", page)
        assertEquals("rain", view.findViewById<TextView>(R.id.search_header_edit_text).text.toString())

        view.findViewById<View>(R.id.header_search_button).performClick()
        val webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView
        assertEquals(page, shadowOf(webView).lastLoadedUrl)

        view.findViewById<View>(R.id.header_search_box).performClick()
        val search = shadowOf(activity).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, search.component?.className)
        assertEquals("rain", search.getStringExtra("query"))
        // -1 is the default, so a missing extra fails the comparison instead of accidentally
        // matching ordinal 0.
        assertEquals(SearchFr.OriginService.CHIEBUKURO.ordinal, search.getIntExtra("from_service", -1))
    }
}
