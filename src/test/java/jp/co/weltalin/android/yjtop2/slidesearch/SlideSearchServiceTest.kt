package jp.co.weltalin.android.yjtop2.slidesearch

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper
import jp.co.weltalin.android.yjtop.provider.YJADataSearchHistory
import jp.co.weltalin.android.yjtop2.settings.ui.SettingActivity
import jp.co.weltalin.android.yjtop2.slidesearch.ui.SlideSearchLayout
import okhttp3.mockwebserver.MockResponse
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class SlideSearchServiceTest {

    @get:Rule
    val api = ApiServerRule()

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val prefs = YJASharedPreferencesHelper.getInstance()
    private var service: ServiceController<SlideSearchService>? = null

    @Before
    fun setUp() {
        DomainRegistry.init(app)
        ShadowSettings.setCanDrawOverlays(true)
        prefs.setSlideSearchEnable(false)
        prefs.setSuggestSlideSearchShowed()
        prefs.setSlideSearchFirstSettingsFinished(true)
        prefs.setSlideSearchTabLocationX(-1)
        prefs.setSlideSearchTabLocationY(-1)
    }

    @After
    fun tearDown() {
        service?.destroy()
        stopKoin()
    }

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    private fun start(intent: Intent) {
        val controller = service
        if (controller == null) {
            service = Robolectric.buildService(SlideSearchService::class.java, intent).create().startCommand(0, 1)
        } else {
            controller.withIntent(intent).startCommand(0, 2)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theSettingsSwitchShowsTheTabWhoseSearchSuggestsAndOpensTheResultsInItsBrowser() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.setting_slidesearch_menu).performClick()
        val optIn = generateSequence { shadowOf(settings).nextStartedService }
            .first { it.component?.className == SlideSearchService::class.java.name }
        assertEquals(SlideSearchService.ACTION_OPTIN, optIn.action)
        start(optIn)

        val layout = SlideSearchLayout.getInstance(app)
        assertTrue(layout.isAttachedToWindow)
        assertEquals(View.VISIBLE, layout.findViewById<View>(R.id.slideSearch_tab).visibility)

        start(Intent(app, SlideSearchService::class.java).putExtra("EXTRA_BY_NOTIFICATION", true))
        idleUntil { layout.isShowContentsDisplay }
        api.server.enqueue(MockResponse().setBody(
            """{"@query":"ca","@id":"s1","Result":[{"Suggest":"cat","Url":"https://s.example/1"},{"Suggest":"cap","Url":"https://s.example/2"}]}"""))
        layout.setSearchQuery("ca")
        val list = layout.findViewById<ListView>(R.id.sliding_listview_suggest)
        idleUntil { list.adapter.count == 2 }
        assertEquals("/v1/search/suggest", api.server.takeRequest().requestUrl!!.encodedPath)
        shadowOf(list).populateItems()
        val row = list.getChildAt(0)
        assertEquals("cat", row.findViewById<TextView>(R.id.chg_page_search_history_text).text.toString())

        row.performClick()
        val web = layout.findViewById<WebView>(R.id.url_webview)
        assertEquals("http://search.weltalin.co.jp/search?ei=UTF-8&fr=yjapp_tab_slide&p=cat", shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, layout.findViewById<View>(R.id.slideSearch_browserLayout).visibility)
        idleUntil { YJADataSearchHistory.getSearchHistory(app).use { it.moveToFirst() && it.getString(1) == "cat" } }
    }
}
