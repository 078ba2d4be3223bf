/*
 * Places an old topics widget on the shadow AppWidgetManager and picks the economy section in its
 * module select. It then runs each YJAWgtIntentService start that the code requests, plus the
 * background handler's looper, until the widget's views show the article the feed server served.
 * The feed URL reaches the code through a system property that is set and cleared around each
 * test. A second test serves only 404s and checks that the app stops requesting after two.
 */
package jp.co.weltalin.android.yjtop.widget

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.YJTopWidgetActivity
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper
import jp.co.weltalin.android.yjtop.stream2.runUntilRest
import jp.co.weltalin.android.yjtop.stream2.waitFor
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper
import jp.co.weltalin.android.yjtop2.service.ShadowExpatXml
import jp.co.weltalin.android.yjtop2.service.job.TaskApiJob
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The old home-screen widgets: placed with their module select, they show the section's articles from the feed server. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowExpatXml::class])
@ConscryptMode(ConscryptMode.Mode.OFF)
class OldWidgetTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = MockWebServer()

    @Before
    fun setUp() {
        System.setProperty(TaskApiJob.FEED_URL_PROPERTY, server.url("/").toString())
    }

    @After
    fun tearDown() {
        System.clearProperty(TaskApiJob.FEED_URL_PROPERTY)
        server.shutdown()
    }

    /** Runs the widget service the providers start, as the system would, until [read] answers. */
    private fun <T : Any> await(read: () -> T?): T = waitFor { runWidgetService(); read() }

    /**
     * nextStartedService removes each intent it returns, so starts for other services are dropped.
     * Matching ones are handled synchronously. Idling the background looper then runs work posted
     * there, such as drawing the widget.
     */
    private fun runWidgetService() {
        // The sequence ends at the first null, once no started services remain.
        generateSequence { shadowOf(app).nextStartedService }
            .filter { it.component?.className == YJAWgtIntentService::class.java.name }
            .forEach { Robolectric.buildIntentService(YJAWgtIntentService::class.java, it).create().handleIntent() }
        shadowOf(YJABackgroundHandler.getLooper()).idle()
    }

    /** Places the topics widget through its module select with the economy section (20). */
    private fun pickEconomy(widgetId: Int): YJAWgtTopicsModuleSelectActivity {
        val select = Robolectric.buildActivity(YJAWgtTopicsModuleSelectActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get()
        // Finds the position whose item has sectionId 20 rather than using a fixed index. first()
        // fails the test if no such item exists.
        val economy = (0 until select.listAdapter.count).first { (select.listAdapter.getItem(it) as YJAModuleDataHelper.ModuleItem).sectionId == 20 }
        select.listView.performItemClick(null, economy, economy.toLong())
        return select
    }

    @Test
    fun aPlacedTopicsWidgetShowsItsSectionsServedArticleAndOpensIt() {
        YJASharedPreferencesHelper.getInstance().setDataCacheTime(20, 0)
        // One successful result (IsSuccess 1) for section 20 with a single article, whose title is
        // what the widget must show.
        server.enqueue(MockResponse().setBody("<ResultSet><Result><Section><Id>20</Id></Section><Process><IsSuccess>1</IsSuccess></Process>" +
            "<ArticleList><Article><Title>円高進む</Title><Description>d</Description><Url>http://n.example/1</Url>" +
            "<Option><PubDate>2026-12-17 10:00</PubDate></Option></Article></ArticleList></Result></ResultSet>"))
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val widgetId = widgets.createWidget(YJAWgtTopicsReceiver::class.java, R.layout.yjaapp_wgt_topics_white)

        val select = pickEconomy(widgetId)
        // RESULT_OK means the select accepted the pick for this widget id.
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)

        // The served title is looked for in the view with id wgt_topics_error_text. The loop runs
        // until that text equals the title.
        val view = await { widgets.getViewFor(widgetId).takeIf { it.findViewById<TextView>(R.id.wgt_topics_error_text).text == "円高進む" } }
        assertEquals("経済 - ニュース", view.findViewById<TextView>(R.id.wgt_topics_title).text)
        // takeRequest returns the first request received, which must be the section feed path.
        assertEquals("/MediaFeedService/V1/getSection", server.takeRequest().requestUrl?.encodedPath)

        view.findViewById<android.view.View>(R.id.wgt_topics_title_result).performClick()
        val opened = shadowOf(app).nextStartedActivity
        // Class name and section extra are compared as one pair, so a mismatch shows both values.
        assertEquals(YJTopWidgetActivity::class.java.name to 20, opened.component?.className to opened.getIntExtra("EXTRA_SECTIONID", 0))
    }

    @Test
    fun aSectionTheServerFailsIsNotAskedForAgainAndAgain() {
        // A dispatcher, unlike an empty queue, answers every request however many there are. Each
        // request gets 404 at once, so the request count is the only thing under test.
        server.dispatcher = object : Dispatcher() { override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(404) }
        pickEconomy(shadowOf(AppWidgetManager.getInstance(app)).createWidget(YJAWgtTopicsReceiver::class.java, R.layout.yjaapp_wgt_topics_white))

        // The pick asks for the section, and so does the widget drawn without it; then the app rests.
        assertFalse(runUntilRest { runWidgetService(); server.requestCount > 2 })
    }
}
