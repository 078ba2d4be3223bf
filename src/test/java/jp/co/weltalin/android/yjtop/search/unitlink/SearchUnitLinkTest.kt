/*
 * Checks two cases where the unit-link words stay hidden, using a bare FragmentActivity that hosts
 * SearchUnitLinkFragment and a view model from its factory. The stub server answers
 * /v1/search/unitLink only for contentId c1 and fails everything else with 500. Each half calls
 * loadItems, waits for the request or the items, calls notifyShow, then reads visibility from the
 * view model's state or the fragment's container.
 */
package jp.co.weltalin.android.yjtop.search.unitlink

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The unit link words' rules (the job itself: pacific/TopicsDetailActivityTest): no words on a failure, a browser page's words only in the browser bucket. */
@RunWith(RobolectricTestRunner::class)
class SearchUnitLinkTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Set in setUp in this order: the activity, the fragment added to it, then the view model
     * created against the same activity.
     */
    private lateinit var activity: FragmentActivity
    private lateinit var fragment: SearchUnitLinkFragment
    private lateinit var viewModel: SearchUnitLinkViewModel

    @Before
    fun setUp() {
        DomainRegistry.init(ApplicationProvider.getApplicationContext()) // its API is the test's server
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.requestUrl!!.encodedPath == "/v1/search/unitLink" && request.requestUrl!!.queryParameter("contentId") == "c1")
                    MockResponse().setBody("""{"queries":[{"text":"富士山","url":"https://search.example/search?p=fuji"}]}""")
                else MockResponse().setResponseCode(500)
        }
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fragment = SearchUnitLinkFragment()
        // commitNow attaches the fragment at once, so its binding exists before the tests read it.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        viewModel = SearchUnitLinkViewModelFactory().createViewModel(activity)
    }

    @Test
    fun failedOrBrowserOnlyWordsDoNotShow() {
        // The id "unknown" hits the 500 branch; the false flag is the case the second half
        // contrasts with true.
        viewModel.loadItems("unknown", false) // the server fails: no words
        // This waits on the server's request count rather than the state, because a failure leaves
        // the items empty and the state gives nothing to wait for.
        waitFor { api.server.requestCount == 1 }
        viewModel.notifyShow()
        // One more drawn frame lets the notifyShow change be processed before isVisible is read.
        waitFor { true }
        assertFalse(viewModel.state.value.isVisible)

        // A browser page's words show only in the browser bucket's test group, which this user is not in.
        viewModel.loadItems("c1", true)
        // Here the request succeeds and the items fill, so what keeps them hidden is the
        // visibility rule, not the loading.
        waitFor { viewModel.state.value.items.isNotEmpty() }
        viewModel.notifyShow()
        waitFor { true }
        // The check is on the fragment's container rather than the state, so the view itself must
        // be GONE.
        assertEquals(View.GONE, fragment.binding.container.visibility)
    }

    /**
     * The decor view is read at each check, so the wait uses the activity made in setUp.
     */
    private fun waitFor(condition: () -> Boolean) = waitUntil {
        val root = activity.window.decorView
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
        condition()
    }
}
