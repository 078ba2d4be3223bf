package jp.co.weltalin.android.yjtop.stream2.all

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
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
import org.robolectric.annotation.ConscryptMode

/** The home's first page, the all tab: the recommendation answer of the API server listed as rows. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class AllTabTest {

    @get:Rule
    val api = ApiServerRule()
    @Volatile private var titles = listOf("Rain in Tokyo", "New station opens")

    private fun entry(title: String, index: Int) =
        """{"articleID":"a$index","title":"$title","urls":[{"url":"https://news.invalid/a$index"}],"isPacific":0,
           "contentID":"c$index","serviceID":"s$index","isOptimizedContent":1,"contentType":"article"}"""

    @Before
    fun setUp() {
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        AgreementUtils.agree(ApplicationProvider.getApplicationContext())
        DomainRegistry.init(ApplicationProvider.getApplicationContext()).preferenceRepositories.startup().setStartupChecked(true)
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/quriosity" -> MockResponse().setBody(
                    """{"entry":[${titles.mapIndexed { i, t -> entry(t, i) }.joinToString(",")}],"openSearch":{"hasNext":0}}"""
                )
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun openAllTab(): Pair<HomeActivity, RecyclerView> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        var list: RecyclerView? = null
        waitUntil {
            list = home.supportFragmentManager.fragments.filterIsInstance<AllFragment>().firstOrNull()?.view as? RecyclerView
            list?.let { texts(it).containsAll(titles) } == true
        }
        return home to list!!
    }

    @Test
    fun theAllTabListsTheServedArticles() {
        val (_, list) = openAllTab()

        assertEquals(titles, texts(list).filter { it in titles })
    }
}
