/*
 * Starts HomeActivity against a mock server that answers only the tab-list path, with two setting
 * tabs. One is the all tab with no error text; the other has an id carrying a query and an error
 * text. Once the tab strip shows the second tab's name, the test clicks that tab. It then waits
 * until an UnsupportedFragment's view contains the served text. setUp resets the EventBus default,
 * installs the dispatcher and writes the agreement and startup preferences before any activity is
 * built; tearDown stops Koin.
 */
package jp.co.weltalin.android.yjtop.stream2.unsupported

import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.common.ui.SlidingTabLayout
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.android.yjtop.stream2.texts

/** A tab of the server's list whose page this app can't show: Home shows the tab, its page the tab's served error text. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class UnsupportedTabTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Builds one SettingTabs entry as JSON. A null errorText goes through the template as the JSON
     * literal null; otherwise it is quoted, so Hi becomes "ErrorText":"Hi".
     */
    private fun settingTab(id: String, name: String, errorText: String?) =
        """{"AdUnitId":null,"EditorsPicksTimelineId":null,"Id":"$id","Name":"$name","UltId":"u_$id","TabVersion":2,""" +
            """"ErrorText":${errorText?.let { "\"$it\"" }},"ErrorImageUrl":null}"""

    @Before
    fun setUp() {
        // Clears EventBus's static default instance by reflection, so a bus left by an earlier
        // test is not reused.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // Every path other than /v1/stream/tabs gets a 404, so the only data the screen receives
        // is the tab list. The !! on requestUrl assumes every recorded request has a parsed URL.
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = if (request.requestUrl!!.encodedPath == "/v1/stream/tabs") {
                MockResponse().setBody(
                    """{"SettingTabs":[${settingTab("all", "すべて", null)},${settingTab("tabSetting?tab=economy", "タブ設定", "Update the app to see this tab")}],"Tabs":[]}"""
                )
            } else MockResponse().setResponseCode(404)
        }
        // These preferences are written before HomeActivity is built below. DomainRegistry.init
        // has to run before getInstance on the next line.
        AgreementUtils.agree(ApplicationProvider.getApplicationContext())
        DomainRegistry.init(ApplicationProvider.getApplicationContext()).preferenceRepositories.startup().setStartupChecked(true)
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false)
    }

    @After
    fun tearDown() {
        // stopKoin clears the Koin context that was started during the test, so the next test can
        // start a new one.
        stopKoin()
    }

    @Test
    fun aTabThisAppCannotShowShowsItsServedErrorText() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val tabs = home.findViewById<SlidingTabLayout>(R.id.home_pane_tabs)
        // Polls until the strip's texts include the second tab's name, which means the tab list
        // has arrived and been laid out.
        waitUntil { texts(tabs).contains("タブ設定") }

        (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()

        // The click above targets the second child of the strip's first child, the second tab in
        // server order. This wait passes only once the first UnsupportedFragment exists, has a
        // view, and shows the error text.
        waitUntil {
            home.supportFragmentManager.fragments.filterIsInstance<UnsupportedFragment>().firstOrNull()
                ?.view?.let { texts(it).contains("Update the app to see this tab") } == true
        }
    }
}
