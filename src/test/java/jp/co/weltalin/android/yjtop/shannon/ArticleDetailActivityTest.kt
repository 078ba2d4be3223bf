/*
 * Runs ArticleDetailActivity under Robolectric against a mock API whose dispatchers answer by
 * request path and return 404 for anything unknown. Each test opens the screen through open(),
 * waits with idleUntil for the list to fill, and lays the RecyclerView out by hand so view holders
 * exist. It then inspects the WebView at position 0, taps links through that WebView's client, or
 * clicks header and footer views, and checks the intents the activity started. The controller
 * field keeps the last opened activity for lifecycle steps, and recorded requests are scanned to
 * check query parameters and log events.
 */
package jp.co.weltalin.android.yjtop.shannon

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.pacific.StayingTimeLog
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.android.controller.ActivityController
import jp.co.weltalin.android.yjtop.pacific.DetailFragmentBase
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.stream2.nextRequest

/** The article screen opened by its intent shows the article served by the API, with its related articles under it. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class ArticleDetailActivityTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Article JSON. Its html is what the page must load, share.url is the address every share
     * sends, and share.title starts the X share text.
     */
    private val article = """{"article":{"html":"<h1>Rain in Tokyo</h1><p>It rains all day.</p>","contentId":"c1","createTime":1700000000,
        "contentType":"article","share":{"title":"Rain in Tokyo","url":"https://news.example/c1"}}}"""

    /**
     * Puts two entries between the linkedContents prefix and suffix, joined by commas; it = 1 and
     * 2 give "Related story 1"/"a1" and "Related story 2"/"a2".
     */
    private val linked = (1..2).joinToString(",", """{"linkedContents":{"title":"Related","link":"https://news.example/related","source":{"contentID":"c1"},"entry":[""", "]}}") {
        """{"title":"Related story $it","articleID":"a$it","urls":[{"url":"https://news.example/a$it"}],"published":"2026-01-01T09:00:00+09:00",
           "author":{"name":"News"},"articleSource":"src","rctype":"r","score":"1","info":"i","mitInfo":"","pacificID":"p$it","source":"s","qstycat":"c"}"""
    }

    /**
     * Set by open(); only valid after the first open() in a test, and replaced by each later one.
     */
    private lateinit var controller: ActivityController<ArticleDetailActivity>

    /**
     * Initialises the registry on every call, opens the article with service "news" and origin
     * OTHER, and returns the activity with its content list.
     */
    private fun open(contentId: String): Pair<ArticleDetailActivity, RecyclerView> {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        DomainRegistry.init(context)
        val intent = ArticleDetailActivity.createIntent(context, contentId, "news", StayingTimeLog.Origin.OTHER.value)
        controller = Robolectric.buildActivity(ArticleDetailActivity::class.java, intent).setup()
        val activity = controller.get()
        return activity to activity.findViewById(R.id.pacific_contents)
    }

    /**
     * Answers only the article detail path; every other path, linked contents included, gets 404.
     */
    private fun servePage() {
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/pacific/article/detail" -> MockResponse().setBody(article)
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    /** The page's client asked for a link the user tapped: true if the app took it. */
    private fun tapLink(page: WebView, url: String) = shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, object : android.webkit.WebResourceRequest {
        // A request shaped like a user's tap on a top-level link: main frame, with a gesture, no
        // redirect, plain GET.
        override fun getUrl() = android.net.Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    /**
     * Polls the given condition through waitUntil.
     */
    private fun idleUntil(done: () -> Boolean) = waitUntil(done = done)

    /**
     * Walks the view tree depth first and collects the text of every TextView; views that are
     * neither TextView nor ViewGroup add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theArticleIsShownWithItsRelatedArticles() {
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/pacific/article/detail" -> MockResponse().setBody(article)
                "/v1/linked" -> MockResponse().setBody(linked)
                else -> MockResponse().setResponseCode(404)
            }
        }
        val (_, list) = open("c1")
        // Waits until the adapter holds at least 4 items before laying the list out.
        idleUntil { (list.adapter?.itemCount ?: 0) >= 4 }
        // Robolectric lays nothing out by itself; an exact 1080×4000 pass binds the rows so view
        // holders can be looked up by position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)

        val page = list.findViewHolderForAdapterPosition(0)!!.itemView as WebView
        // The article's html reaches loadDataWithBaseURL unchanged.
        assertEquals("<h1>Rain in Tokyo</h1><p>It rains all day.</p>", shadowOf(page).lastLoadDataWithBaseURL.data)
        val shown = texts(list)
        assertTrue(shown.toString(), "Related story 1" in shown && "Related story 2" in shown)
        // Drains recorded requests until the first detail request, skipping any other calls made
        // before it.
        val requested = generateSequence { api.server.nextRequest() }
            .map { it.requestUrl!! }.first { it.encodedPath == "/v1/pacific/article/detail" }
        // The content id from the intent is sent as the "id" query parameter.
        assertEquals("c1", requested.queryParameter("id"))
    }

    /** An article the server does not have: the error row with its retry, which asks for the article again. */
    @Test
    fun aMissingArticleShowsTheErrorWithItsRetry() {
        // Counts only detail requests, so the retry can be checked to ask exactly once more.
        var asked = 0
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(404)
                .also { if (request.requestUrl!!.encodedPath == "/v1/pacific/article/detail") asked++ }
        }
        val (activity, list) = open("unknown")
        // A single row here is the error row.
        idleUntil { list.adapter?.itemCount == 1 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        assertTrue(texts(list).toString(), activity.getString(R.string.failed_to_get_data) in texts(list))

        val before = asked
        list.findViewById<View>(R.id.error_recover_button).performClick()
        idleUntil { asked > before && list.adapter?.itemCount == 1 }
        assertEquals(before + 1, asked)
    }

    /** Links in the article's page: an app link to another article opens that article, the setting link the font size setting, any other page the browser screen. */
    @Test
    fun theArticlesLinksOpenArticlesAndPages() {
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/pacific/article/detail" -> MockResponse().setBody(article)
                else -> MockResponse().setResponseCode(404)
            }
        }
        val (activity, list) = open("c1")
        idleUntil {
            // Raw ints used as MeasureSpecs have mode UNSPECIFIED. Layout repeats inside the loop
            // because the holder at position 0 only appears once the article row is in the
            // adapter.
            list.measure(1080, 4000)
            list.layout(0, 0, 1080, 4000)
            list.findViewHolderForAdapterPosition(0) != null
        }
        val page = list.findViewHolderForAdapterPosition(0)!!.itemView as WebView
        fun tap(url: String) = tapLink(page, url)

        // tapLink returns true when the app handled the URL itself instead of letting the WebView
        // load it.
        assertTrue(tap("yjtopapp://detail?contentId=c2&serviceId=news"))
        val article = shadowOf(activity).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, article.component!!.className)
        // The new article screen gets the link's contentId as the "content_id" extra.
        assertEquals("c2", article.getStringExtra("content_id"))

        assertTrue(tap("https://news.example/page"))
        val browser = shadowOf(activity).nextStartedActivity
        // A plain https link opens BrowserActivity with the URL as the intent data.
        assertEquals("jp.co.weltalin.android.yjtop.browser.BrowserActivity", browser.component!!.className)
        assertEquals("https://news.example/page", browser.dataString)

        // The page's setting link opens the font size setting (15), told it came from an article.
        assertTrue(tap("yjtopapp://setting"))
        val setting = shadowOf(activity).nextStartedActivity
        assertEquals("jp.co.weltalin.android.yjtop.setting.SettingActivity", setting.component!!.className)
        assertEquals(15, setting.getIntExtra("fragment_id", -1))
        // kick_from carries the ordinal of From.PACIFIC.
        assertEquals(jp.co.weltalin.android.yjtop.setting.SettingConsts.From.PACIFIC.ordinal, setting.getIntExtra("kick_from", -1))
    }

    /** The article's text follows the app's font size setting, unless the system's font scale is changed: then it keeps its own size. */
    @Test
    fun theArticlesTextFollowsTheFontSizeSetting() {
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/pacific/article/detail" -> MockResponse().setBody(article)
                else -> MockResponse().setResponseCode(404)
            }
        }
        // open() initialises the registry again, and the stored LARGE size is still read after
        // that.
        DomainRegistry.init(ApplicationProvider.getApplicationContext())
        DomainRegistry.getInstance().preferenceRepositories.setting().setFontSizeType(FontSizeType.LARGE)
        // Each call opens a new activity, so the zoom is worked out again from the current setting
        // and font scale.
        fun textZoom(): Int {
            val (_, list) = open("c1")
            idleUntil {
                list.measure(1080, 4000)
                list.layout(0, 0, 1080, 4000)
                list.findViewHolderForAdapterPosition(0) != null
            }
            return (list.findViewHolderForAdapterPosition(0)!!.itemView as WebView).settings.textZoom
        }
        // LARGE at the default font scale gives a text zoom of 115.
        assertEquals(115, textZoom())
        RuntimeEnvironment.setFontScale(1.3f)
        // At font scale 1.3 the page keeps 100, whatever the app setting is.
        assertEquals(100, textZoom())
    }

    /** The footer's share menu sends the article's address; the footer's back closes the screen. */
    @Test
    fun theFooterSharesTheArticleAndGoesBack() {
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/pacific/article/detail" -> MockResponse().setBody(article)
                else -> MockResponse().setResponseCode(404)
            }
        }
        val (activity, _) = open("c1")
        val menu = activity.findViewById<View>(R.id.browser_footer_menu)
        // Waits until the footer menu is enabled before using it.
        idleUntil { menu.isEnabled }
        menu.performClick()
        // The click opens the menu; the share item is selected directly through
        // onMenuItemSelected.
        assertTrue(activity.onMenuItemSelected(android.view.Window.FEATURE_CONTEXT_MENU, RoboMenuItem(R.id.menu_share_send_mail)))
        // The started activity is a chooser; the actual share intent travels in EXTRA_INTENT.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertEquals("https://news.example/c1", share.getStringExtra(android.content.Intent.EXTRA_TEXT))

        activity.findViewById<View>(R.id.browser_footer_back).performClick()
        assertTrue(activity.isFinishing)
    }

    /** The footer's forward is off until back leaves a page (its tint shows it); then it opens that page again. */
    @Test
    fun theFootersForwardOpensAgainThePageLeftByBack() {
        servePage()
        val (activity, list) = open("c1")
        idleUntil {
            list.measure(1080, 4000)
            list.layout(0, 0, 1080, 4000)
            list.findViewHolderForAdapterPosition(0) != null
        }
        val forward = activity.findViewById<View>(R.id.browser_footer_forward)
        assertFalse(forward.isEnabled)
        // Alpha stays 1 while the button is disabled.
        assertEquals(1f, forward.alpha)
        val page = list.findViewHolderForAdapterPosition(0)!!.itemView as WebView
        // Leaves the article for the browser page; the started browser intent is consumed here so
        // that the forward click below is the next one.
        tapLink(page, "https://news.example/page")
        assertEquals("https://news.example/page", shadowOf(activity).nextStartedActivity.dataString)

        // Back on the single detail fragment, then a pause and resume; forward is checked only
        // after this cycle.
        activity.supportFragmentManager.fragments.filterIsInstance<DetailFragmentBase>().single().onBackPressed()
        controller.pause().resume()
        assertTrue(forward.isEnabled)
        forward.performClick()
        assertEquals("https://news.example/page", shadowOf(activity).nextStartedActivity.dataString)
    }

    /** The header's mic asks for the microphone; granted, the voice search starts and the screen's search fr is logged. */
    @Test
    fun theMicStartsTheVoiceSearchOnceTheMicrophoneIsGranted() {
        servePage()
        // Sends ServiceLogger2's events to the mock server so they become recorded requests. The
        // property is cleared in finally so other tests don't inherit it.
        System.setProperty(ServiceLogger2.LOG_URL_PROPERTY, api.server.url("/log/").toString())
        try {
            val (activity, _) = open("c1")
            val mic = activity.findViewById<View>(R.id.header_search_box_mic)
            mic.performClick()
            // Without the permission, the first click only requests RECORD_AUDIO.
            assertEquals(listOf(android.Manifest.permission.RECORD_AUDIO), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

            shadowOf(activity.application).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
            mic.performClick()
            // Scans the recorded requests for the "from" log event; its fr must be "pacific".
            val from = generateSequence { api.server.nextRequest() }
                .map { it.requestUrl!! }.first { it.encodedPath == "/log/event" && it.queryParameter("name") == "from" }
            assertEquals("pacific", from.queryParameter("fr"))
        } finally {
            System.clearProperty(ServiceLogger2.LOG_URL_PROPERTY)
        }
    }

    /** The header's search box opens an empty search screen with the article's content fr. */
    @Test
    fun theHeadersSearchBoxOpensTheSearchScreen() {
        servePage()
        val (activity, _) = open("c1")
        activity.findViewById<View>(R.id.header_search_box).performClick()
        val search = shadowOf(activity).nextStartedActivity
        assertEquals("jp.co.weltalin.android.yjtop.search.SearchActivity", search.component!!.className)
        // No query extra is set, and fr2 is "cid_" followed by the content id.
        assertEquals(null, search.getStringExtra("query"))
        assertEquals("cid_c1", search.getStringExtra("fr2"))
    }

    /** The footer's close ends the screen. */
    @Test
    fun theFootersCloseEndsTheScreen() {
        servePage()
        val (activity, _) = open("c1")
        activity.findViewById<View>(R.id.browser_footer_close).performClick()
        assertTrue(activity.isFinishing)
    }

    /** The page's X share link sends the article to the X app, or without it opens the link's browser address. */
    @Test
    fun theShareLinkSendsTheArticleToTheAppOrItsBrowserPage() {
        servePage()
        val (activity, list) = open("c1")
        idleUntil {
            list.measure(1080, 4000)
            list.layout(0, 0, 1080, 4000)
            list.findViewHolderForAdapterPosition(0) != null && activity.findViewById<View>(R.id.browser_footer_menu).isEnabled
        }
        val page = list.findViewHolderForAdapterPosition(0)!!.itemView as WebView
        // brlink is URL-encoded; the browser gets its decoded address.
        fun tap() = tapLink(page, "yjtopapp://share?app=tw&brlink=https%3A%2F%2Fx.example%2Fshare")
        // With activity checking on, Robolectric refuses intents nothing resolves. Without the
        // sharing app, the tap must therefore fall back to the browser link.
        shadowOf(activity.application).checkActivities(true)
        tap()
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals("jp.co.weltalin.android.yjtop.browser.BrowserActivity", browser.component!!.className)
        assertEquals("https://x.example/share", browser.dataString)

        // Registers a resolver for a text/plain ACTION_SEND aimed at that package, so the second
        // tap finds the app.
        val send = android.content.Intent(android.content.Intent.ACTION_SEND).setType("text/plain").setPackage("com.twitter.android")
        shadowOf(activity.packageManager).addResolveInfoForIntent(send, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.twitter.android"; name = "Share" }
        })
        tap()
        val shared = shadowOf(activity).nextStartedActivity
        assertEquals("com.twitter.android", shared.`package`)
        // The shared text is share.title, a space, then share.url.
        assertEquals("Rain in Tokyo https://news.example/c1", shared.getStringExtra(android.content.Intent.EXTRA_TEXT))
    }
}
