/*
 * Hosts the follow tab's composable in a bare FragmentActivity with a view model built by hand, so
 * the page's time-out runs on a StandardTestDispatcher whose clock the test advances. The WebView
 * inside the composition is found by id after a first round of idle(). Its WebViewClient callbacks
 * are invoked through the Robolectric shadow to act as the page finishing and as a link tap. One
 * test checks the loaded URL, the Loaded state and the OpenArticle event; the other moves the
 * clock past ten seconds and checks the Error state and the texts on screen.
 */
package jp.co.weltalin.android.yjtop.follow

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import androidx.activity.compose.setContent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.GetErrorUiStateUseCase
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.follow.compose.FollowLoggerStateHolder
import jp.co.weltalin.android.yjtop.follow.compose.FollowScreen
import jp.co.weltalin.android.yjtop.start.ComposeNodes
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** The follow tab's page: loaded from the server's follow page, an article link asks for the article, a time-out shows the error with its reload. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FollowScreenTest {

    @get:Rule
    val api = ApiServerRule()

    private lateinit var activity: FragmentActivity
    private lateinit var viewModel: FollowViewModel
    private lateinit var webView: FollowWebView
    /**
     * Handed to the view model; only the tests' scheduler calls move its virtual time.
     */
    private val dispatcher = StandardTestDispatcher()

    @Before
    fun setUp() {
        val registry = DomainRegistry.init(ApplicationProvider.getApplicationContext())
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The page's time-out runs on the test's clock, not on the slow first composition's.
        viewModel = FollowViewModel(
            FollowLoggerStateHolder(), registry.loginService, registry.preferenceRepositories.followStream(),
            GetFollowUiEventUseCase(), GetErrorUiStateUseCase(), GetTimeOutUseCase(),
            registry.preferenceRepositories.setting(), registry.screenSizeService, dispatcher,
        )
        // Pulled to refresh: the first load's spinner animates without end, which a looper run never finishes.
        viewModel.onPullRefresh()
        activity.setContent { FollowScreen(viewModel = viewModel) }
        // Composes and lays out the screen so that the WebView exists before it is looked up.
        idle()
        webView = activity.findViewById(R.id.follow_web_view)
    }

    @Test
    fun theFollowPageLoadsFromTheServerAndAnArticleLinkAsksForTheArticle() {
        // The page URL is the mock server's /follow.
        assertEquals(api.server.url("/follow").toString(), shadowOf(webView).lastLoadedUrl)
        val events = mutableListOf<FollowEvent>()
        // Collection starts before the simulated callbacks, so the event they cause is kept.
        viewModel.viewModelScope.launch { viewModel.uiEvents.collect { events += it } }

        // Finishing the page moves the content to Loaded.
        shadowOf(webView).webViewClient.onPageFinished(webView, api.server.url("/follow").toString())
        // A detail link with contentId c1 and serviceId news yields one OpenArticle event for that
        // article.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request("yjtopapp://detail?contentId=c1&serviceId=news"))
        idle()

        assertEquals(FollowContentState.Loaded, viewModel.uiState.value.content)
        val article = (events.single() as FollowEvent.OpenArticle).item()
        assertEquals("c1" to "news", article.id() to article.serviceId())
    }

    @Test
    fun aPageNotLoadedInTenSecondsShowsTheErrorWithItsReloadButton() {
        // At 9,000 ms the refresh is still pending; another 1,001 ms makes 10,001, past the
        // ten-second time-out.
        dispatcher.scheduler.advanceTimeBy(9_000)
        dispatcher.scheduler.runCurrent()
        assertTrue(viewModel.uiState.value.content is FollowContentState.Refreshing)
        dispatcher.scheduler.advanceTimeBy(1_001)
        dispatcher.scheduler.runCurrent()
        idle()
        assertTrue(viewModel.uiState.value.content is FollowContentState.Error)
        // Reads the texts composed under the decor view.
        val texts = ComposeNodes.texts(activity.window.decorView)
        // The text list is the failure message, so a miss shows what was on screen.
        assertTrue(texts.toString(), texts.containsAll(listOf(activity.getString(R.string.error_server), activity.getString(R.string.common_ui_error_view_reload))))
    }

    private fun idle() {
        val root = activity.window.decorView
        repeat(3) {
            // A step of the clock, not idle(): the spinner's animation would ask for frames forever.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // Drawing lets the composition render; createBitmap rejects a zero size, hence the
            // floor of one pixel while the window is still unmeasured.
            root.draw(Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
        }
    }

    companion object {
        /** A tap on [url] in a page. */
        fun request(url: String) = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
    }
}
