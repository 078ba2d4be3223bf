/*
 * Checks the topics screen for articles fetched into the store. Each test serves one section's XML
 * from a mock server, parsed through ShadowExpatXml, and sets that section's cache time to 0. It
 * then asks DataUpdaterService to fetch the section and polls, idling the background looper, until
 * the article is stored. TopicsActivity is started from a plain host activity with the stored
 * article and built from the intent the host recorded. The first test checks the page built from
 * the description, the list row under its section heading, the checked position and the read mark.
 * The second checks that tapping an article with an empty description opens its URL in
 * YJATabBrowserActivity2.
 */
package jp.co.weltalin.android.toptab.media.ui

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The older top tab's topics screen: a stored article beside its sections' list. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowExpatXml::class])
@ConscryptMode(ConscryptMode.Mode.OFF)
class TopicsActivityTest {

    private val server = MockWebServer()

    @After
    fun tearDown() {
        System.clearProperty(TaskApiJob.FEED_URL_PROPERTY)
        server.shutdown()
    }

    @Test
    fun aStoredArticleOpensBesideItsSectionAndIsMarkedRead() {
        // Cleared in tearDown, so later tests do not reach this server.
        System.setProperty(TaskApiJob.FEED_URL_PROPERTY, server.url("/").toString())
        YJASharedPreferencesHelper.getInstance().setDataCacheTime(2, 0)
        // The description is HTML escaped inside the XML, so the page later holds the unescaped
        // markup.
        server.enqueue(MockResponse().setBody("<ResultSet><Result><Section><Id>2</Id></Section><Process><IsSuccess>1</IsSuccess></Process>" +
            "<ArticleList><Article><Title>港が開く</Title><Description>&lt;p&gt;港の記事&lt;/p&gt;</Description><Url>http://n.example/3</Url>" +
            "<Option><PubDate>2026-12-17 10:00</PubDate></Option></Article></ArticleList></Result></ResultSet>"))
        DataUpdaterService.performSectionId(2)
        // Each poll first drains the background looper, where the fetch and the store write run,
        // and returns the article once it is stored.
        val article = waitFor {
            shadowOf(YJABackgroundHandler.getLooper()).idle()
            YJADataArticleStore.getMediafeedArticles(2, false)?.firstOrNull { it.title == "港が開く" }
        }

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        TopicsActivity.start(host, article, 0)
        // start only records the intent on the host's shadow; building TopicsActivity from that
        // intent is what runs the screen.
        val screen = Robolectric.buildActivity(TopicsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        // The article page is loaded as data with a base URL, and its description markup appears
        // unescaped.
        val page = shadowOf(screen.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL
        assertTrue(page.data, page.data.contains("<p>港の記事</p>"))
        val list = screen.listView
        // Row 18 is the section heading and row 19 the article under it.
        assertEquals("地域", (list.adapter.getView(18, null, list) as TextView).text)
        assertEquals("港が開く", (list.adapter.getView(19, null, list) as TextView).text.toString())
        // The opened article's row is the checked one.
        assertEquals(19, list.checkedItemPosition)
        // Opening the article marks it read in the store.
        assertTrue(YJADataArticleStore.getMediafeedArticleContent(2, article.id).isAlreadyRead)
    }

    @Test
    fun aTappedArticleStoredWithoutAPageOpensInTheTabBrowser() {
        System.setProperty(TaskApiJob.FEED_URL_PROPERTY, server.url("/").toString())
        YJASharedPreferencesHelper.getInstance().setDataCacheTime(4, 0)
        server.enqueue(MockResponse().setBody("<ResultSet><Result><Section><Id>4</Id></Section><Process><IsSuccess>1</IsSuccess></Process><ArticleList>" +
            "<Article><Title>港が開く</Title><Description>&lt;p&gt;港の記事&lt;/p&gt;</Description><Url>http://n.example/3</Url><Option><PubDate>2026-12-17 10:00</PubDate></Option></Article>" +
            "<Article><Title>船が着く</Title><Description></Description><Url>http://n.example/4</Url><Option><PubDate>2026-12-17 09:00</PubDate></Option></Article>" +
            "</ArticleList></Result></ResultSet>"))
        DataUpdaterService.performSectionId(4)
        val article = waitFor {
            shadowOf(YJABackgroundHandler.getLooper()).idle()
            // takeIf keeps polling until both articles of section 4 are stored, so the list holds
            // the second one too.
            YJADataArticleStore.getMediafeedArticles(4, false)?.takeIf { it.size == 2 }?.first { it.title == "港が開く" }
        }

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        TopicsActivity.start(host, article, 0)
        val screen = Robolectric.buildActivity(TopicsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        val list = screen.listView
        // Row 29 holds the second article, whose description is empty.
        assertEquals("船が着く", (list.adapter.getView(29, null, list) as TextView).text.toString())
        // performItemClick goes through the list's item click listener with the row's view,
        // position and id.
        list.performItemClick(list.adapter.getView(29, null, list), 29, list.adapter.getItemId(29))
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(YJATabBrowserActivity2::class.java.name, opened.component?.className)
        // The intent carries the article's URL as its data.
        assertEquals("http://n.example/4", opened.dataString)
    }
}
