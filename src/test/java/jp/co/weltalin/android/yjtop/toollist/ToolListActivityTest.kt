package jp.co.weltalin.android.yjtop.toollist

import android.content.Context
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.toollist.ToolListService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.analysis.ApiErrorLog
import jp.co.weltalin.android.yjtop.weather.WeatherRadarActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class ToolListActivityTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @get:Rule
    val api = ApiServerRule()

    private val icon get() = api.server.url("/icon.png")

    private val tools get() = """{"Lifetool":{"MaxCapacity":20,
        "MainTools":[{"Id":"5","SelectedOrder":1,"Title":"Rain radar","UnionScheme":"yjand://zoomradar?layer=rain","ApkName":"","Url":"","Icon":"$icon","Slk":"radar"}],
        "AllTools":[{"Genre":"Life","GenreTools":[{"Id":"8","SelectedOrder":0,"Title":"Transit","UnionScheme":"","ApkName":"","Url":"https://t.example/","Icon":"$icon","Slk":"tr"}]}]},
        "Skin":[]}"""

    private fun RecyclerView.texts(): List<String> {
        measure(1080, 1920)
        layout(0, 0, 1080, 1920)
        return (0 until childCount).map { getChildAt(it) }
            .map { (it as? TextView ?: it.findViewById(R.id.toollist_name)).text.toString() }
    }

    @Test
    fun theListShowsTheServiceToolsAndTheRadarToolOpensTheRadar() {
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/v4/personal/tools" -> MockResponse().setBody(tools)
                "/v1/public/contents" -> MockResponse().setBody("{}")
                else -> MockResponse().setResponseCode(404)
            }
        }
        ToolListService(DomainRegistry.init(context), ApiErrorLog()).clearCache()
        val activity = Robolectric.buildActivity(ToolListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val deadline = System.currentTimeMillis() + 10_000
        while (list.adapter!!.itemCount == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals(listOf("よく使うツール", "Rain radar", "Life", "Transit"), list.texts())

        list.getChildAt(1).performClick()
        val deadline2 = System.currentTimeMillis() + 10_000
        var started = shadowOf(activity).nextStartedActivity
        while (started == null && System.currentTimeMillis() < deadline2) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            started = shadowOf(activity).nextStartedActivity
        }
        assertEquals(WeatherRadarActivity::class.java.name, started.component?.className)
    }
}
