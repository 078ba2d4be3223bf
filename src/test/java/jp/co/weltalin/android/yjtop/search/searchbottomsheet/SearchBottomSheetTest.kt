/*
 * Drives a real browser screen under Robolectric with native graphics to check the search sheet
 * from start to finish. A stub server answers only the related-words request for one query. The
 * test feeds a selected word through the action-mode view model, then reads the sheet's list, its
 * web view's loaded URL and the activity's next started intent. Each step waits on a drawn frame
 * through waitFor, because the sheet's position and rows only settle after layout and drawing. The
 * order matters: tapping a related word needs the list filled, and the new-window item needs the
 * results page loaded.
 */
package jp.co.weltalin.android.yjtop.search.searchbottomsheet

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.browser.BrowserFragment
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.browser.startChecked
import jp.co.weltalin.android.yjtop.common.ui.actionmode.YJActionModeModule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The browser page's search sheet: words selected in the page show with their related words; a related word's tap searches it, its new window opens the search. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SearchBottomSheetTest {

    @get:Rule
    val api = ApiServerRule()

    @Before
    fun setUp() {
        DomainRegistry.init(ApplicationProvider.getApplicationContext()) // its API is the test's server
        startChecked()
    }

    @Test
    fun selectedWordsShowTheirRelatedWordsAndATapSearchesOne() {
        // Only a request for /v1/search/related with query 富士山 gets a body. Any other path or
        // query returns 404, so a wrong request leaves the list empty and the wait on its rows
        // never succeeds.
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.requestUrl!!.encodedPath == "/v1/search/related" && request.requestUrl!!.queryParameter("query") == "富士山")
                    // The single result's Suggest text is what the row shows and what the tap
                    // searches; its Url is not asserted.
                    MockResponse().setBody("""{"@query":"富士山","@id":"1","Result":[{"Suggest":"富士山 天気","Url":"https://search.example/search?p=a"}]}""")
                else MockResponse().setResponseCode(404)
        }
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // setup() takes the activity through create, start and resume, so its fragments exist
        // before they are looked up.
        val activity = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, "https://news.portal.example/articles/1"))
            .setup().get()
        val root = activity.window.decorView
        // A condition that is already true still draws one frame, letting pending layout run
        // before the fragments are read.
        waitFor(root) { true }
        val page = activity.supportFragmentManager.findFragmentByTag("BrowserFragment") as BrowserFragment
        // The sheet is a child fragment of the browser page, found by its container id, so the
        // page fragment has to be found first.
        val sheet = page.childFragmentManager.findFragmentById(R.id.searchBottomSheetContainer) as SearchBottomSheetFragment

        // The page's text selection hands its words to the selection's view model, which the sheet follows.
        YJActionModeModule().viewModel(activity.application, activity).onChangeSelectionText("富士山")
        val list = sheet.binding.searchBottomSheetList
        // The list fills only after the related-words response arrives, so the input text and the
        // first row are read only after this wait.
        waitFor(root) { list.childCount > 0 }
        assertEquals("富士山", sheet.binding.inputTextView.text.toString())
        val sheetView = sheet.binding.bottomSheetBackground
        val height = sheet.binding.motionLayout.height
        // For example, in a 1000-pixel layout with a 200-pixel background, the top must be exactly
        // 800.
        waitFor(root) { sheetView.top == height - sheetView.height } // collapsed to its header at the bottom
        val word = list.getChildAt(0)
        assertEquals("富士山 天気", (word as android.widget.TextView).text.toString())

        // A related word's tap opens the sheet on its results page.
        word.performClick()
        val webView = sheet.binding.searchBottomSheetWebView
        // The shadow web view records the last URL passed to loadUrl; it stays null until the tap
        // has loaded the results page.
        waitFor(root) { shadowOf(webView).lastLoadedUrl != null }
        val serp = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("富士山 天気", serp.getQueryParameter("p"))
        // Besides the word as p, the results URL must carry insts set to 1.
        assertEquals("1", serp.getQueryParameter("insts"))
        // For a height of 1000, the top must be under 500 while the bottom stays exactly at 1000.
        waitFor(root) { sheetView.top < height / 2 && sheetView.bottom == height } // open over the page

        // Its new-window item opens the results page in the browser screen (and hides the sheet).
        sheet.binding.newWindowItem.root.performClick()
        // peekNextStartedActivity leaves the intent in the queue, so nextStartedActivity on the
        // next line can still take it.
        waitFor(root) { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("富士山 天気", Uri.parse(shadowOf(activity).nextStartedActivity.dataString).getQueryParameter("p"))
        // Hidden means the background's top sits at the layout's full height, entirely below the
        // visible area.
        waitFor(root) { sheetView.top == height }
    }

    /**
     * Each check first draws the whole decor view into a new bitmap of its size, so layout and
     * drawing have run before the condition is read. A root of width or height 0 would make
     * createBitmap throw.
     */
    private fun waitFor(root: View, condition: () -> Boolean) =
        waitUntil { root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))); condition() }
}
