package jp.co.weltalin.android.yjtop.pushlist

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.assist.AssistViewModelTest
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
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
import java.time.Duration

/** The notification list: it lists the push history the server serves, by day and category, and opens a notice's page. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class PushListActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        AgreementUtils.agree(context)
        DomainRegistry.init(context)
    }

    @Test
    fun listsTheServedNotificationsAndATapOpensThePage() {
        api.server.dispatcher = AssistViewModelTest.serving(
            mapOf("/v1/push/list" to PUSH_LIST, "/v1/finance" to FINANCE, "/v1/weather/laundryIndex" to LAUNDRY)
        )
        val activity = Robolectric.buildActivity(PushListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.push_list_recycler)
        // The list loads on the app's threads; the notifications are below the everyday cards.
        waitFor { texts(list).contains("Heavy rain warning").also { if (!it) list.scrollBy(0, 100) } }

        val texts = texts(list)
        assertTrue(texts.toString(), texts.containsAll(listOf("12/16", "Weather", "Heavy rain warning", "9:00")))
        assertTrue(activity.findViewById<View>(R.id.list_content).visibility == View.VISIBLE)
        // The served stock indexes and laundry index requests were made for their cards.
        val paths = List(api.server.requestCount) { api.server.takeRequest().requestUrl!!.encodedPath }
        assertTrue(paths.toString(), paths.containsAll(listOf("/v1/push/list", "/v1/finance", "/v1/weather/laundryIndex")))

        var row = findRow(list, "Heavy rain warning")
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, opened.component!!.className)
        assertEquals("https://weather.example/warn", opened.dataString)
    }

    @Test
    fun aFailingServerShowsTheError() {
        api.server.dispatcher = AssistViewModelTest.serving(emptyMap())
        val activity = Robolectric.buildActivity(PushListActivity::class.java).setup().get()
        val error = activity.findViewById<View>(R.id.error_view)
        waitFor { error.visibility == View.VISIBLE }

        assertEquals(View.VISIBLE, error.visibility)
        val found = ArrayList<View>()
        error.findViewsWithText(found, activity.getString(R.string.push_list_error_msg), View.FIND_VIEWS_WITH_TEXT)
        assertTrue(found.isNotEmpty())
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.list_content).visibility)
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun findRow(list: View, text: String): View =
        ArrayList<View>().also { list.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first()

    /** Runs the main looper until [condition] holds (the list loads on the app's threads; 10 s at most). */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    private companion object {
        const val PUSH_LIST = """{"badgeUpdateTime":1700000000,"badgeCacheDuration":60,"notifications":[{"date":"20261216","dateString":"12/16",
            "categoryList":[{"categoryId":"weather","categoryName":"Weather","items":[{"puid":"p1","title":"Heavy rain warning","imageUrl":"",
            "url":"https://weather.example/warn","timestamp":1700000000000,"timeString":"9:00","ult":{"ntcdate":"20261216","putype":"wx","puid":"p1"}}]}]}]}"""
        const val FINANCE = """{"priceTime":"15:00","prices":[{"name":"Nikkei","price":"38,000","changePrice":"+100","changeRate":"+0.3","changeColor":1},
            {"name":"NY Dow","price":"42,000","changePrice":"-50","changeRate":"-0.1","changeColor":-1}]}"""
        const val LAUNDRY = """{"advice":"Dries well","imageUrl":"","laundryIndex":80,"localjis":"13101","title":"Laundry: good"}"""
    }
}
