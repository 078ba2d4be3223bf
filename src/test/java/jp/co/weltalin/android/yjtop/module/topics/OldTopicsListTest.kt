/*
 * Checks the older topics list activity end to end. A MockWebServer serves one section's XML feed,
 * and its URL reaches TaskApiJob through a system property. DataUpdaterService fetches section 2
 * on the background handler's looper. The test idles that looper until the list's second row shows
 * the served title, then clicks the row. It builds the mini browser from the started intent to
 * check the HTML that browser loads. setUp sets the property, and tearDown clears it and shuts the
 * server down.
 */
package jp.co.weltalin.android.yjtop.module.topics

import android.app.Application
import android.os.Looper
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.YJAMiniBrowserActivity
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper
import jp.co.weltalin.android.yjtop.stream2.waitFor
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService
import jp.co.weltalin.android.yjtop2.service.ShadowExpatXml
import jp.co.weltalin.android.yjtop2.service.job.TaskApiJob
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The older generation's topics list: the sections' served articles, an article opened in the mini browser. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowExpatXml::class])
@ConscryptMode(ConscryptMode.Mode.OFF)
class OldTopicsListTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = MockWebServer()

    @Before
    fun setUp() {
        // The jobs take their feed base URL from this property. It is set before any activity or
        // job runs and cleared in tearDown, so it does not leak into later tests in the same JVM.
        System.setProperty(TaskApiJob.FEED_URL_PROPERTY, server.url("/").toString())
    }

    @After
    fun tearDown() {
        System.clearProperty(TaskApiJob.FEED_URL_PROPERTY)
        server.shutdown()
    }

    /** Waits until the jobs' worker threads have made [read] answer. */
    private fun <T : Any> await(read: () -> T?): T = waitFor { shadowOf(YJABackgroundHandler.getLooper()).idle(); read() }

    @Test
    fun theListShowsTheServedTopicsAndAnArticleOpensInTheMiniBrowser() {
        YJASharedPreferencesHelper.getInstance().setDataCacheTime(2, 0)
        // The single queued response holds section 2, a success flag and one article. Its
        // Description carries escaped markup, which the browser page is later expected to contain
        // unescaped.
        server.enqueue(MockResponse().setBody("<ResultSet><Result><Section><Id>2</Id></Section><Process><IsSuccess>1</IsSuccess></Process>" +
            "<ArticleList><Article><Title>新駅が開業</Title><Description>&lt;p&gt;駅の記事&lt;/p&gt;</Description><Url>http://n.example/2</Url>" +
            "<Option><PubDate>2026-12-17 10:00</PubDate></Option></Article></ArticleList></Result></ResultSet>"))
        val list = Robolectric.buildActivity(YJAMainTopicsListActivity::class.java).setup().get()
        val listView = list.findViewById<ListView>(android.R.id.list)

        // Starts the section 2 update. Its work runs on YJABackgroundHandler's looper, which only
        // advances when await idles it.
        DataUpdaterService.performSectionId(2)

        // Row 0 is asserted next to carry a fixed title, so the served article is looked for at
        // row 1. takeIf keeps the wait going until that row's title matches.
        val row = await {
            listView.adapter.getView(1, null, listView).findViewById<TextView?>(R.id.title)?.takeIf { it.text == "新駅が開業" }
        }
        assertEquals("主要", (listView.adapter.getView(0, null, listView).findViewById<TextView>(R.id.title)).text)
        // Robolectric only records started activities, so the recorded intent is used below to
        // build the mini browser directly.
        listView.performItemClick(row, 1, 0)
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(YJAMiniBrowserActivity::class.java.name, opened.component?.className)

        val browser = Robolectric.buildActivity(YJAMiniBrowserActivity::class.java, opened).setup().get()
        val page = shadowOf(browser.findViewById<WebView>(R.id.main_webview)).lastLoadDataWithBaseURL
        // The data given to loadDataWithBaseURL must contain the Description with its escaped tags
        // turned back into <p>.
        assertTrue(page.data, page.data.contains("<p>駅の記事</p>"))
    }
}
