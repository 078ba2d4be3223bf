/*
 * Opens HomeActivity against a mock API server whose dispatcher answers by path, then checks the
 * tool strip and notice list that LifetoolFragment builds from those answers. openHome is the
 * shared entry point. It agrees the terms, marks start-up as checked, clears the pending boot
 * dialog and installs the dispatcher, and only then launches Home, so every request Home sends
 * finds an answer. Tests wait for the adapters to fill, then measure and lay out each RecyclerView
 * by hand so its children exist to click. Started intents are read from the activity's shadow.
 */
package jp.co.weltalin.android.yjtop.lifetool

import android.Manifest
import android.location.LocationManager
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.LifetoolCustomizeBalloon
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.domain.model.tool.Lifetool
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.start.StartRun
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.yconnect.SignInTestSupport
import jp.co.weltalin.android.yjtop.toollist.ToolSettingActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.yjtop.stream2.nextRequest

/** The tool strip on Home shows the served tools and notices; a tapped tool or notice opens its page. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class LifetoolFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        // Stops Koin after each test, so the next test's setup does not meet the Koin context left
        // behind by this one.
        stopKoin()
    }

    private fun waitFor(condition: () -> Boolean) = waitUntil(done = condition)

    /**
     * A single notice: the notice test reads its mainMessage, and a tap on it must open its
     * linkUrl.
     */
    private val notice = """{"badgeUpdateTime":0,"badgeCacheDuration":600,"homeNoticeMessage":{"items":[
        {"puid":"p1","hideInTap":false,"storeData":false,"linkUrl":"https://n.example/p1","openTarget":"browser","imageUrl":"https://n.example/p1.png",
         "labelText":"Rain","pushType":"raincloud","mainMessage":"Rain from 3 pm","subMessage":"Tokyo","startTime":0,"endTime":4102444800,"priority":30,
         "ult":{"ntcdate":"20261216","putype":"raincloud","puid":"p1"}}]}}"""

    private fun openHome(): HomeActivity {
        AgreementUtils.agree(ApplicationProvider.getApplicationContext())
        // The result of init is used directly to set the start-up flag; the next line reaches the
        // same registry through getInstance.
        DomainRegistry.init(ApplicationProvider.getApplicationContext()).preferenceRepositories.startup().setStartupChecked(true)
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false) // no unused-app restriction dialog, here or in a later test
        // The response is chosen by encoded path. The personal contents path gives two tools, the
        // notice path gives the notice above, and any other path gets an empty JSON object, so no
        // request from Home is left without an answer.
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v4/personal/contents" -> MockResponse().setBody("""{"Lifetool":{"MaxCapacity":20,"HomeTools":[
                    {"Id":"8","SelectedOrder":1,"Title":"Transit","UnionScheme":"","ApkName":"","Url":"https://t.example/","Icon":"","Slk":"tr","Badge":{"Type":0,"Count":0}},
                    {"Id":"3","SelectedOrder":2,"Title":"Coupons","UnionScheme":"","ApkName":"","Url":"https://c.example/","Icon":"","Slk":"cp","Badge":{"Type":0,"Count":0}}]},
                    "Skin":[]}""")
                "/v1/home/notice" -> MockResponse().setBody(notice)
                else -> MockResponse().setBody("{}")
            }
        }
        // setup drives Home from create through to visible before the activity is returned.
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    @Test
    fun theServedToolsAreShownOnHomeAndATapOpensTheToolsPage() {
        val home = openHome()
        val list = home.findViewById<RecyclerView>(R.id.lifetool_list)
        // Waits for more than one item. The add entry is also a child of this list, so a count
        // above one means at least one served tool has been bound.
        waitFor { (list.adapter?.itemCount ?: 0) > 1 }
        // An explicit 1080x400 measure and layout makes the list create and place its children,
        // which getChildAt and performClick below rely on.
        list.measure(1080, 400)
        list.layout(0, 0, 1080, 400)

        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.lifetool_tool_title).text.toString() }
        // The two served tools in the order served, then the add entry.
        assertEquals(listOf("Transit", "Coupons", "追加"), titles)
        // Recorded requests are drained one by one until the personal contents request appears. If
        // nextRequest yields null first, the sequence ends and first throws
        // NoSuchElementException.
        assertEquals("/v4/personal/contents", generateSequence { api.server.nextRequest() }
            .map { it.requestUrl!!.encodedPath }.first { it == "/v4/personal/contents" })

        // Child 1 is Coupons, so the started intent must carry its Url.
        list.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://c.example/", shadowOf(home).nextStartedActivity.data.toString())

        // the add button opens the tool settings
        list.getChildAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ToolSettingActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)

        // today's weather opens today's page, tomorrow's the next day's
        home.findViewById<android.view.View>(R.id.today_weather_button).performClick()
        // Today's link has no day parameter at all, so getQueryParameter returns null; tomorrow's
        // carries the value tomorrow.
        assertEquals(null, shadowOf(home).nextStartedActivity.data!!.getQueryParameter("day"))
        home.findViewById<android.view.View>(R.id.tomorrow_weather_button).performClick()
        assertEquals("tomorrow", shadowOf(home).nextStartedActivity.data!!.getQueryParameter("day"))
    }

    @Test
    fun aToolTappedAfterTheStripsViewIsMadeAgainOpensItsPage() {
        val home = openHome()
        val fragment = home.supportFragmentManager.findFragmentById(R.id.home_pane_lifetool) as LifetoolFragment
        waitFor { (fragment.view?.findViewById<RecyclerView>(R.id.lifetool_list)?.adapter?.itemCount ?: 0) > 1 }
        // Detaching and then attaching destroys and recreates the fragment's view while the
        // fragment instance stays the same. The new list must still route a tap to the tool's
        // page.
        home.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        home.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        // The list is looked up again because the earlier reference belonged to the destroyed
        // view.
        val list = home.findViewById<RecyclerView>(R.id.lifetool_list)
        waitFor { (list.adapter?.itemCount ?: 0) > 1 }
        list.measure(1080, 400)
        list.layout(0, 0, 1080, 400)

        list.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://c.example/", shadowOf(home).nextStartedActivity.data.toString())
    }

    /** A tool registered from a balloon comes into the strip after the strip's wait (the module's delay handler). */
    @Test
    fun aRegisteredToolComesInAfterTheStripsWait() {
        val home = openHome()
        val list = home.findViewById<RecyclerView>(R.id.lifetool_list)
        waitFor { (list.adapter?.itemCount ?: 0) > 1 }
        val before = list.adapter!!.itemCount
        val fragment = home.supportFragmentManager.findFragmentById(R.id.home_pane_lifetool) as LifetoolFragment
        // Tool id 5 is not among the served ids 8 and 3, so adding it should raise the count by
        // exactly one.
        val tool = Lifetool("5", "Mail", "", "", "", "https://m.example/", "ml", BasicTool.SelectType.SELECTED, Lifetool.BadgeType.NONE, null, false)
        val balloon = LifetoolCustomizeBalloon("b1", 1, "Add mail", 0, null, "5", "ml", null, "pos", 1, 1, 1)
        fragment.addLifetool(Triple(tool, null, null), false, balloon)
        // idleFor advances the main looper's clock, so the delayed insert runs without real
        // waiting. At 100 ms the count must be unchanged; at 400 ms in total it must have grown by
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        assertEquals(before, list.adapter!!.itemCount)
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS)
        assertEquals(before + 1, list.adapter!!.itemCount)
    }

    @Test
    fun theServedNoticeIsShownOnHomeAndATapOpensItsPage() {
        val home = openHome()
        val notices = home.findViewById<RecyclerView>(R.id.home_notice_list)
        // Waits both for the list to be shown and for it to hold at least one item before laying
        // it out.
        waitFor { notices.isShown && (notices.adapter?.itemCount ?: 0) > 0 }
        notices.measure(1080, 400)
        notices.layout(0, 0, 1080, 400)

        assertEquals("Rain from 3 pm", notices.getChildAt(0).findViewById<TextView>(R.id.single_message).text.toString())
        notices.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://n.example/p1", shadowOf(home).nextStartedActivity.data.toString())
    }

    /** Signed in, with the location allowed and a place on the device, Home's notices are asked for that place. */
    @Test
    @Config(shadows = [StartRun.Places::class, StartRun.PlayServices::class])
    fun signedInWithAPlaceTheNoticesAreAskedForThatPlace() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Grants the location permissions, enables the location setting and turns on both the GPS
        // and network providers.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).apply {
            setLocationEnabled(true)
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        }
        // Stores a signed-in user, yid1, which this notice request path depends on.
        SignInTestSupport().storeLogin("yid1")
        // The device coordinates come from the device.location system property. Clearing it in
        // finally keeps it out of later tests even when an assertion fails.
        System.setProperty("device.location", "35.6812,139.7671")
        try {
            openHome()
            val notice = generateSequence { api.server.nextRequest() }.first { it.requestUrl!!.encodedPath == "/v1/home/notice" }
            // The sent coordinates carry three decimals: 35.6812 is expected as 35.681 and
            // 139.7671 as 139.767.
            assertEquals("35.681" to "139.767", notice.requestUrl!!.queryParameter("lat") to notice.requestUrl!!.queryParameter("lon"))
        } finally {
            System.clearProperty("device.location")
        }
    }
}
