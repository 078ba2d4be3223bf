/*
 * Drives the topics detail screen against the rule's mock API. Each test installs a dispatcher
 * that answers the topics path with one article, and other paths as it needs, before the registry
 * is made and the activity is built from its intent. The tests reach the article's web view row
 * and feed it a selection through an action mode and the script callback. They also tap unit-link
 * words rendered in Compose, or open the follow sheet from a related theme. They then check the
 * search or follow bottom sheet: its web view, its pausing and resuming of the article page, and
 * the activity its new window item starts. Tests in native graphics mode wait with waitFor, which
 * draws the whole window before every check.
 */
package jp.co.weltalin.android.yjtop.pacific

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebResourceRequest
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.domain.bucket.DetailFollowBottomSheetBucket
import jp.co.weltalin.android.yjtop.domain.repository.preference2.Preference
import jp.co.weltalin.android.yjtop.follow.bottomsheet.FollowBottomSheetFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.time.Duration
import jp.co.weltalin.android.commonbrowser.ActionModeWebView
import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetFragment
import jp.co.weltalin.android.yjtop.search.unitlink.SearchUnitLinkFragment
import jp.co.weltalin.android.yjtop.start.ComposeNodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode

/**
 * The topics detail screen opened by its intent (a topics row, a topics push) shows the topic's article from the API;
 * words selected in it and its unit link words open its search sheet.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class TopicsDetailActivityTest {

    /**
     * Supplies the mock server on which each test installs its dispatcher.
     */
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun theTopicsArticleIsShown() {
        api.server.dispatcher = object : Dispatcher() {
            // Only the topics path answers; any other request gets 404.
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/pacific/topics" -> MockResponse().setBody(
                    """{"article":[{"topicsId":"t1","contentId":"c1","html":"<h1>Storm</h1><p>Trains stop.</p>","webUrl":"https://news.example/t1",
                       "sec":"s","createTime":1700000000,"share":{"title":"Storm","url":"https://news.example/t1"}}]}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The registry is made after the dispatcher is set, so the screen's first requests already
        // get its answers.
        DomainRegistry.init(context)

        // The intent carries the topic id, the topic's web address and the topics tab origin
        // value.
        val intent = TopicsDetailActivity.createIntent(context, "t1", "https://news.example/t1", StayingTimeLog.Origin.TOPICS_TAB.value)
        val activity = Robolectric.buildActivity(TopicsDetailActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.pacific_contents)
        waitUntil {
            list.measure(1080, 4000)
            list.layout(0, 0, 1080, 4000)
            // Done once adapter position 0 has a view holder, that is, once the article row is
            // bound.
            list.findViewHolderForAdapterPosition(0) != null
        }

        val page = list.findViewHolderForAdapterPosition(0)!!.itemView as WebView
        // The served HTML reaches the web view unchanged through loadDataWithBaseURL.
        assertEquals("<h1>Storm</h1><p>Trains stop.</p>", shadowOf(page).lastLoadDataWithBaseURL.data)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun wordsSelectedInTheArticleOpenTheSearchSheetWhichPausesThePage() {
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/pacific/topics" -> MockResponse().setBody(
                    """{"article":[{"topicsId":"t2","contentId":"c2","html":"<p>Fuji</p>","webUrl":"https://news.example/t2",
                       "sec":"s","createTime":1700000000,"share":{"title":"Fuji","url":"https://news.example/t2"}}]}""")
                "/v1/search/related" -> MockResponse().setBody("""{"@query":"富士山","@id":"1","Result":[{"Suggest":"富士山 天気","Url":"https://s.example/?p=a"}]}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        DomainRegistry.init(context)
        val intent = TopicsDetailActivity.createIntent(context, "t2", "https://news.example/t2", StayingTimeLog.Origin.TOPICS_TAB.value)
        val activity = Robolectric.buildActivity(TopicsDetailActivity::class.java, intent).setup().get()
        val root = activity.window.decorView
        val list = activity.findViewById<RecyclerView>(R.id.pacific_contents)
        waitFor(root) {
            // Lays the list out by hand only while it still has no height.
            if (list.height == 0) list.run { measure(1080, 4000); layout(0, 0, 1080, 4000) }
            list.findViewHolderForAdapterPosition(0) != null
        }
        val page = list.findViewHolderForAdapterPosition(0)!!.itemView as ActionModeWebView

        // The page's address as a device reports it (Robolectric's web view keeps none for loaded HTML).
        page.loadUrl("https://news.example/t2")
        // A long press in the article: its selection menu reads the selected words from the page.
        page.startActionMode(PageSelectionMenu(), ActionMode.TYPE_FLOATING)
        // Runs the action mode start, which asks the page for its selection through a script whose
        // callback the test answers next.
        shadowOf(Looper.getMainLooper()).idle()
        // The value is a JSON string literal holding the text of a JSON array with one word, as a
        // script returning a JSON string would hand back.
        shadowOf(page).lastEvaluatedJavascriptCallback.onReceiveValue("\"[\\\"富士山\\\"]\"")
        // The search sheet is the fragment in the container with id fontSizeSheet.
        val sheet = activity.supportFragmentManager.findFragmentById(R.id.fontSizeSheet) as SearchBottomSheetFragment
        val words = sheet.binding.searchBottomSheetList
        // Waits until the related words are listed; the input field then shows the selected word.
        waitFor(root) { words.childCount > 0 }
        assertEquals("富士山", sheet.binding.inputTextView.text.toString())

        // A related word opens the sheet over the article, which pauses the article's page.
        words.getChildAt(0).performClick()
        val results = shadowOf(sheet.binding.searchBottomSheetWebView)
        // Waits until the results page has loaded and the article's page has been paused.
        waitFor(root) { results.lastLoadedUrl != null && shadowOf(page).wasOnPauseCalled() }
        // The loaded results search the tapped suggestion's text.
        assertEquals("富士山 天気", Uri.parse(results.lastLoadedUrl).getQueryParameter("p"))

        // Its new window opens the results page in the browser screen; closed, the article's page runs again.
        sheet.binding.newWindowItem.root.performClick()
        waitFor(root) { shadowOf(activity).peekNextStartedActivity() != null }
        // The new window item starts another activity with the same search.
        assertEquals("富士山 天気", Uri.parse(shadowOf(activity).nextStartedActivity.dataString).getQueryParameter("p"))
        sheet.binding.closeItem.root.performClick()
        // Closing the sheet resumes the article's page.
        waitFor(root) { shadowOf(page).wasOnResumeCalled() }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theArticlesUnitLinkWordsShowUnderItAndATapSearchesTheWordInTheSheet() {
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/pacific/topics" -> MockResponse().setBody(
                    """{"article":[{"topicsId":"t3","contentId":"c3","html":"<p>Fuji</p>","webUrl":"https://news.example/t3",
                       "sec":"s","createTime":1700000000,"share":{"title":"Fuji","url":"https://news.example/t3"}}]}""")
                "/v1/search/unitLink" -> if (request.requestUrl!!.queryParameter("contentId") == "c3")
                    MockResponse().setBody("""{"queries":[{"text":"富士山","url":"https://search.example/search?p=fuji"}]}""")
                else MockResponse().setResponseCode(500)
                else -> MockResponse().setResponseCode(404)
            }
        }
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        DomainRegistry.init(context)
        val intent = TopicsDetailActivity.createIntent(context, "t3", "https://news.example/t3", StayingTimeLog.Origin.TOPICS_TAB.value)
        val activity = Robolectric.buildActivity(TopicsDetailActivity::class.java, intent).setup().get()
        val root = activity.window.decorView
        val unitLink = activity.supportFragmentManager.findFragmentById(R.id.search_unit_link_container) as SearchUnitLinkFragment
        // The article's words show under it once they have come.
        waitFor(root) { "富士山" in ComposeNodes.texts(unitLink.binding.composeView) }
        // The unit link container is visible once the words have come.
        assertEquals(View.VISIBLE, unitLink.binding.container.visibility)

        // ComposeNodes.click returns whether a node with this text was found and clicked.
        assertTrue(ComposeNodes.click(unitLink.binding.composeView, "富士山"))
        val sheet = activity.supportFragmentManager.findFragmentById(R.id.fontSizeSheet) as SearchBottomSheetFragment
        val results = shadowOf(sheet.binding.searchBottomSheetWebView)
        waitFor(root) { results.lastLoadedUrl != null }
        // The sheet loads the word's served URL, whose p is fuji, and not a search built from the
        // word's text.
        assertEquals("fuji", Uri.parse(results.lastLoadedUrl).getQueryParameter("p"))
    }

    /**
     * In the follow sheet's bucket a theme of the article's link list opens the follow sheet over the article; a failed
     * page shows its error, whose reload takes it away; the close item closes the sheet.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aThemeOfTheLinkListOpensTheFollowSheetOverTheArticle() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val bucket = DetailFollowBottomSheetBucket.NEGATIVE
        // The bucket is stored before the registry is made and the screen opens, which puts the
        // session in the negative bucket of the follow sheet experiment.
        Preference(context, BucketService.NAME).putString(bucket.experimentId, bucket.bucketId)
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/pacific/topics" -> MockResponse().setBody(
                    """{"article":[{"topicsId":"t4","contentId":"c4","html":"<p>Rain</p>","webUrl":"https://news.example/t4",
                       "sec":"s","createTime":1700000000,"share":{"title":"Rain","url":"https://news.example/t4"}}]}""")
                "/v1/follow/related" -> MockResponse().setBody("""{"fsbucket":"b","fspinfo":"p","entity":[{"entity_id":"rain","name":"Rain","follow_num":1,
                    "image":{"url":"https://img.example/r.png","width":1,"height":1},"update_time":1700000000,"info":"","fsbucket":"b","fsopti":"o",
                    "fsretrtp":"r","fsranktp":"k","fsinfo":"i","card":[]}]}""")
                "/v1/follow/check" -> MockResponse().setBody("""{"entity":[{"entity_id":"rain","is_follow":false}]}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        DomainRegistry.init(context)
        val intent = TopicsDetailActivity.createIntent(context, "t4", "https://news.example/t4", StayingTimeLog.Origin.TOPICS_TAB.value)
        val activity = Robolectric.buildActivity(TopicsDetailActivity::class.java, intent).setup().get()
        val root = activity.window.decorView
        // The follow sheet fragment sits in its container from the start, before any theme is
        // tapped.
        val sheet = activity.supportFragmentManager.findFragmentById(R.id.timelineDetailBottomSheet) as FollowBottomSheetFragment
        val links = activity.findViewById<View>(R.id.follow_link_list_container).findViewById<RecyclerView>(R.id.recycler_view)
        // The article's themes (shown under it as the reader scrolls there, which Robolectric's page can't).
        waitFor(root) {
            links.run { measure(1080, 2000); layout(0, 0, 1080, 2000) }
            links.findViewHolderForAdapterPosition(0) != null
        }

        // In this bucket, tapping the theme name opens the follow sheet, whose motion layout must
        // reach its open state.
        links.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.follow_theme_name).performClick()
        waitFor(root) { sheet.binding.motionLayout.currentState == R.id.open }

        val page = sheet.binding.followBottomSheetWebView
        // A main-frame error with no error details is passed to the sheet page's client, as when
        // the page itself fails to load.
        shadowOf(page).webViewClient.onReceivedError(page, MainFrameRequest, null)
        val error = sheet.binding.followBottomSheetError
        val reload = activity.getString(R.string.common_ui_error_view_reload)
        // Waits until the error view is shown and its composed content includes the reload text.
        waitFor(root) { error.isShown && reload in ComposeNodes.texts(error) }
        assertTrue(ComposeNodes.click(error, reload))
        // Tapping reload hides the error view.
        waitFor(root) { !error.isShown }

        sheet.binding.closeButton.root.performClick()
        // The close button moves the motion layout to its close state.
        waitFor(root) { sheet.binding.motionLayout.currentState == R.id.close }
    }

    /** A request for the sheet's page itself (not one of its parts). */
    private object MainFrameRequest : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse("https://search.example/theme")
        /**
         * Marks the request as the main frame; the remaining answers are fixed values.
         */
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun waitFor(root: View, condition: () -> Boolean) =
        waitUntil { root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))); condition() }

    /** The web view's own menu of a selection. */
    private class PageSelectionMenu : ActionMode.Callback2() {
        /**
         * Returning true here lets the action mode start. onActionItemClicked returns false, so no
         * item click is handled here.
         */
        override fun onCreateActionMode(mode: ActionMode, menu: Menu) = true
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = true
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false
        override fun onDestroyActionMode(mode: ActionMode) = Unit
    }
}
