/*
 * Creates a search widget through the shadow AppWidgetManager, clicks its box and follows the
 * started intent into a real SearchActivity. A query typed there and sent with Enter starts a
 * search URL whose p and fr parameters are checked. Koin is stopped after each test so state
 * started during one test doesn't carry into the next.
 */
package jp.co.weltalin.android.yjtop2.widget

import android.app.Application
import android.appwidget.AppWidgetManager
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.BaseHeaderView
import jp.co.weltalin.android.yjtop.search.SearchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The search widget's box opens the search screen; a search from there carries the widget's `fr`. */
@RunWith(RobolectricTestRunner::class)
class SearchWidgetTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun boxOpensTheSearchScreenWhoseSearchesCarryTheWidgetsFr() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(SearchWidgetProvider::class.java, R.layout.widget_search)
        // getViewFor builds the widget's views from its remote layout, so the click runs the
        // pending intent set on the box.
        widgets.getViewFor(id).findViewById<View>(R.id.widget_search_box).performClick()

        // nextStartedActivity takes the oldest intent the app started, here the one from the
        // widget click.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, intent.component!!.className)
        // The activity is built from that intent, so anything the widget put in it reaches the
        // search screen.
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        val box = search.findViewById<BaseHeaderView>(R.id.search_header).getSearchHeaderEditText()
        box.setText("天気")
        // Only the key-down of Enter is dispatched; the search must start on it.
        box.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))

        val url = Uri.parse(shadowOf(search).nextStartedActivity.dataString)
        assertEquals("天気", url.getQueryParameter("p"))
        // The fr value reaching the search URL is the widget's, not the search screen's own.
        assertEquals("yjapp3_and_swdt", url.getQueryParameter("fr"))
    }
}
