package jp.co.weltalin.android.yjtop.pacific

import android.os.Looper
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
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

/** The topics detail screen opened by its intent (a topics row, a topics push) shows the topic's article from the API. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class TopicsDetailActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun theTopicsArticleIsShown() {
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/pacific/topics" -> MockResponse().setBody(
                    """{"article":[{"topicsId":"t1","contentId":"c1","html":"<h1>Storm</h1><p>Trains stop.</p>","webUrl":"https://news.example/t1",
                       "sec":"s","createTime":1700000000,"share":{"title":"Storm","url":"https://news.example/t1"}}]}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        DomainRegistry.init(context)

        val intent = TopicsDetailActivity.createIntent(context, "t1", "https://news.example/t1", StayingTimeLog.Origin.TOPICS_TAB.value)
        val activity = Robolectric.buildActivity(TopicsDetailActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.pacific_contents)
        val end = System.currentTimeMillis() + 10_000
        while (list.findViewHolderForAdapterPosition(0) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            list.measure(1080, 4000)
            list.layout(0, 0, 1080, 4000)
            Thread.sleep(10)
        }

        val page = list.findViewHolderForAdapterPosition(0)!!.itemView as WebView
        assertEquals("<h1>Storm</h1><p>Trains stop.</p>", shadowOf(page).lastLoadDataWithBaseURL.data)
    }
}
