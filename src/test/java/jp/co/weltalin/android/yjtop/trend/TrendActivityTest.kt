/*
 * Tests the trend screen with a ranking served by the mock server. setUp records the agreement,
 * marks startup as checked, suppresses the boot dialog and removes the cached ranking, so that
 * each test's dispatcher supplies the data. Each test sets a dispatcher answering with ranking(),
 * whose next update is 120 s ahead. It opens TrendActivity, once through HomeActivity's tab, waits
 * while drawing the root, and taps Compose texts with ComposeNodes. Started activities are read
 * from the Robolectric shadow, and the bottom sheet's WebView client callbacks are called by hand.
 */
package jp.co.weltalin.android.yjtop.trend

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.time.Duration
import android.view.View
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.start.ComposeNodes
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode

/** The trend tab: opened by the home tab bar's trend tap, it shows the served ranking and counts down to its update; a word opens its sheet */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrendActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Records the agreement, so that no agreement screen stands in front of HomeActivity.
        AgreementUtils.agree(context)
        // A registry whose API is the test's server.
        val registry = DomainRegistry.init(context)
        registry.preferenceRepositories.startup().setStartupChecked(true)
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false) // no unused-app restriction dialog, here or in a later test
        // Removes the cached ranking under its cache policy's key. blockingGet waits until the
        // removal is done.
        registry.diskCache.remove(CachePolicy.TREND_SEARCH_WORD_RANKING.toCacheInfo().key()).blockingGet()
    }

    @After
    fun tearDown() {
        // Stops the Koin context that the app started.
        stopKoin()
    }

    @Test
    fun trendTapOpensTheTrendTabWithTheServedRankingWhoseNewsOpensItsArticle() {
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/v1/trend/searchWordRanking") MockResponse().setBody(ranking(System.currentTimeMillis() / 1000 + 120)) else MockResponse().setResponseCode(404)
        }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Idles so that the home screen settles before its tab is tapped.
        shadowOf(Looper.getMainLooper()).idle()
        home.findViewById<View>(R.id.tab_root_view_trend).performClick()
        // The trend tab starts TrendActivity, and its intent is reused to build that activity.
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(TrendActivity::class.java.name, intent.component!!.className)

        val trend = Robolectric.buildActivity(TrendActivity::class.java, intent).setup().get()
        val root = trend.window.decorView
        waitFor(root) { ComposeNodes.texts(root).contains("typhoon") }
        assertTrue(ComposeNodes.texts(root).containsAll(listOf("sakura", "typhoon", "+ sakura live")))
        assertTrue(trend.findViewById<android.widget.RadioButton>(R.id.tab_trend).isChecked)
        // The header counts down to the server's next update (about two minutes away).
        val texts = ComposeNodes.texts(root)
        assertTrue(texts.contains("次の更新まで"))
        // The countdown reads M:SS. With the next update 120 s ahead and a few seconds spent, it
        // shows between 1:00 and 2:00, for example 1:58.
        assertTrue(texts.any { it.matches(Regex("[12]:[0-5][0-9]")) })

        // A word's news opens its article.
        assertTrue(ComposeNodes.click(root, "typhoon lands"))
        shadowOf(Looper.getMainLooper()).idle()
        val article = shadowOf(trend).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, article.component!!.className)
        assertEquals("c9", article.getStringExtra("content_id"))
        assertEquals("news", article.getStringExtra("service_id"))
    }

    @Test
    fun aWordTapOpensItsSheetWithItsSearchPageAndRelatedSearches() {
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/trend/searchWordRanking" -> MockResponse().setBody(ranking(System.currentTimeMillis() / 1000 + 120))
                "/v1/search/related" -> MockResponse().setBody(
                    """{"@query":"typhoon","@id":"1","Result":[{"Suggest":"typhoon path","Url":"https://search.example/related?p=typhoon"}]}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        // Built without an intent.
        val trend = Robolectric.buildActivity(TrendActivity::class.java).setup().get()
        val root = trend.window.decorView
        waitFor(root) { ComposeNodes.texts(root).contains("typhoon") }

        assertTrue(ComposeNodes.click(root, "typhoon"))
        val page = trend.findViewById<android.webkit.WebView>(R.id.trend_bottom_sheet_web_view)
        waitFor(root) { shadowOf(page).lastLoadedUrl != null }
        // The sheet asks for the word's results page (rank 2, its header between the arrows).
        assertTrue(shadowOf(page).lastLoadedUrl!!.startsWith("https://search.example/search?p=typhoon&fr="))
        assertTrue(trend.findViewById<View>(R.id.trend_bottom_sheet_motion_layout).isShown)
        assertTrue(ComposeNodes.texts(root).containsAll(listOf("2", "left", "right")))

        // Once the page has loaded, the word's related searches show; one opens its search in the browser.
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        waitFor(root) { ComposeNodes.texts(root).contains("typhoon path") }
        assertTrue(ComposeNodes.click(root, "typhoon path"))
        shadowOf(Looper.getMainLooper()).idle()
        // The related search URL opens with an extra parameter appended after "&".
        assertTrue(shadowOf(trend).nextStartedActivity.dataString!!.startsWith("https://search.example/related?p=typhoon&"))
    }

    @Test
    fun aSheetPageThatAnswersAnErrorShowsTheErrorWithoutRetry() {
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/v1/trend/searchWordRanking") MockResponse().setBody(ranking(System.currentTimeMillis() / 1000 + 120)) else MockResponse().setResponseCode(404)
        }
        val trend = Robolectric.buildActivity(TrendActivity::class.java).setup().get()
        val root = trend.window.decorView
        waitFor(root) { ComposeNodes.texts(root).contains("typhoon") }
        assertTrue(ComposeNodes.click(root, "typhoon"))
        val page = trend.findViewById<android.webkit.WebView>(R.id.trend_bottom_sheet_web_view)
        waitFor(root) { shadowOf(page).lastLoadedUrl != null }

        // A minimal main-frame request for the URL the sheet loaded.
        val mainFrame = object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse(shadowOf(page).lastLoadedUrl)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Reports an HTTP 500 for the sheet's main frame.
        shadowOf(page).webViewClient.onReceivedHttpError(page, mainFrame, android.webkit.WebResourceResponse("text/html", "utf-8", 500, "Server Error", emptyMap(), null))
        val error = trend.findViewById<jp.co.weltalin.android.yjtop.common.ui.ErrorView>(R.id.trend_bottom_sheet_error)
        waitFor(root) { error.isShown }
        // Shows the connection message, with the retry button disabled, and the page is replaced
        // by about:blank.
        assertEquals(trend.getString(R.string.message_error_connection_available_only_after_network_connected), error.binding.message.text.toString())
        assertTrue(!error.binding.recoverErrorButton.isEnabled)
        assertEquals("about:blank", shadowOf(page).lastLoadedUrl)
    }

    @Test
    fun theRankingPageHasItsTopBarAnnouncementAndHelpLink() {
        // One announcement, spliced raw into the ranking's trendAnnounce.
        val announce = """{"cId":1,"announces":[{"title":"maintenance tonight","url":"https://news.example/maintenance"}]}"""
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/v1/trend/searchWordRanking") MockResponse().setBody(ranking(System.currentTimeMillis() / 1000 + 120, announce)) else MockResponse().setResponseCode(404)
        }
        val trend = Robolectric.buildActivity(TrendActivity::class.java).setup().get()
        val root = trend.window.decorView
        waitFor(root) { ComposeNodes.texts(root).contains("maintenance tonight") }
        // The top bar's title "トレンド" and the help link.
        assertTrue(ComposeNodes.texts(root).containsAll(listOf("トレンド", "検索急上昇ランキングとは")))

        assertTrue(ComposeNodes.click(root, "maintenance tonight"))
        shadowOf(Looper.getMainLooper()).idle()
        val page = shadowOf(trend).nextStartedActivity
        assertEquals("https://news.example/maintenance", page.dataString)
        // Back from the page goes back to the ranking, not home.
        val browser = Robolectric.buildActivity(jp.co.weltalin.android.yjtop.browser.BrowserActivity::class.java, page).setup().get()
        browser.onBackPressedDispatcher.onBackPressed()
        assertTrue(browser.isFinishing)
        assertEquals(null, shadowOf(browser).nextStartedActivity)
        assertTrue(ComposeNodes.click(root, "検索急上昇ランキングとは"))
        shadowOf(Looper.getMainLooper()).idle()
        // The help link opens its fixed URL.
        assertEquals("https://help.example/article/H000014290", shadowOf(trend).nextStartedActivity.dataString)
    }

    @Test
    fun theLiveRowShowsItsWordAndNewsAndItsTitleOpensTheWordSheet() {
        // A live row spliced into trendLive: the word "storm", its title, and one related news
        // text with its source name.
        val live = """{"word":"storm","wordAId":1,"chartWord":"storm","searchUrl":"https://search.example/search?p=storm","badgeId":1,
            "title":"storm nears","relatedInfos":[{"relatedType":"text","text":"storm report","linkUrl":"https://news.example/storm","cpName":"news","aId":2}]}"""
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/v1/trend/searchWordRanking") MockResponse().setBody(ranking(System.currentTimeMillis() / 1000 + 120, live = live)) else MockResponse().setResponseCode(404)
        }
        val trend = Robolectric.buildActivity(TrendActivity::class.java).setup().get()
        val root = trend.window.decorView
        waitFor(root) { ComposeNodes.texts(root).contains("storm nears") }
        assertTrue(ComposeNodes.texts(root).containsAll(listOf("急上昇LIVE", "storm report", "news")))

        assertTrue(ComposeNodes.click(root, "storm nears"))
        val page = trend.findViewById<android.webkit.WebView>(R.id.trend_bottom_sheet_web_view)
        waitFor(root) { shadowOf(page).lastLoadedUrl != null }
        // The live title opens the sheet on the live word's searchUrl, with "&fr=" appended.
        assertTrue(shadowOf(page).lastLoadedUrl!!.startsWith("https://search.example/search?p=storm&fr="))
    }

    /** Runs the main looper, drawing [root] as a frame would (Compose lays out when drawn), until [condition] holds or the app rests. */
    private fun waitFor(root: View, condition: () -> Boolean) =
        waitUntil { root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))); condition() }

    private companion object {
        /**
         * Two ranked words: "sakura", new, with one realtime result, and "typhoon" with one news
         * result. announce and live default to the JSON literal null and are spliced in raw, so
         * their JSON must be well formed. lastUpdateTime is fixed; nextUpdate is given in epoch
         * seconds.
         */
        fun ranking(nextUpdate: Long, announce: String = "null", live: String = "null") = """{"trendAnnounce":$announce,"trendLive":$live,"trendRanking":{"lastUpdateTime":1700000000,"nextUpdateTime":$nextUpdate,"rankings":[
            {"word":"sakura","chartWord":"sakura","searchUrl":"https://search.example/search?p=sakura","rankStatus":"new",
             "relatedInfo":{"realtimeResults":[{"text":"sakura live","url":"https://search.example/realtime?p=sakura"}]}},
            {"word":"typhoon","chartWord":"typhoon","searchUrl":"https://search.example/search?p=typhoon","rankStatus":"none",
             "relatedInfo":{"newsResult":{"title":"typhoon lands","cpName":"wire","serviceId":"news","contentId":"c9"}}}]}}"""
    }
}
