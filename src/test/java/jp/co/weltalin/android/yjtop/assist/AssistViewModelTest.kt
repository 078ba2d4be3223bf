/*
 * Runs the assist tab's view model against a mock web server under Robolectric. setUp starts the
 * domain registry and the shared module on the server's base URL. Each test then sets a dispatcher
 * that answers request paths with the JSON bodies in the companion, builds the view model through
 * DefaultAssistModule, and steps the main looper with awaitState until the ui state meets a
 * condition. Some tests swap the dispatcher after the first load, changing the header text, so a
 * later state can be told apart from the first one. tearDown stops Koin so no Koin context
 * outlives a test.
 */
package jp.co.weltalin.android.yjtop.assist

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.stream2.runUntilRest
import jp.co.weltalin.shared.AppConfig
import jp.co.weltalin.shared.Device
import jp.co.weltalin.shared.Environment
import jp.co.weltalin.shared.KMPEntryPoint
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.time.Duration

/** The assist tab's view model on the shared module's repositories: served content, a reload on sign-in, the remind hidden for good, and server errors. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class AssistViewModelTest {

    /**
     * Rule that owns the mock web server; tests replace its dispatcher to choose what each path
     * returns.
     */
    @get:Rule
    val api = ApiServerRule()

    private lateinit var context: Context

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        // url("/") is the server's base address, so every request the shared module makes goes to
        // this test's mock server.
        startWithServer(context, api.server.url("/").toString())
    }

    @After
    fun tearDown() {
        // Stops the global Koin context, so the next test's startWithServer begins without this
        // test's graph.
        stopKoin()
    }

    @Test
    fun servedAssistTabAndQuickInfoFillTheState() {
        // The expected values come straight from the bodies: header.text becomes troubleInfo.text,
        // the one event becomes the only schedule entry, area.name becomes the quick-info
        // subtitle, and keys ["weather","laundryIndex"] give Weather then Laundry items in that
        // order.
        api.server.dispatcher = serving(mapOf("/v1/assist" to ASSIST, "/v1/quickInfo" to QUICK_INFO))
        val state = loadedState()
        assertEquals("Delay on the line", state.troubleInfo!!.text)
        assertEquals("Game", state.mySchedule!!.eventList.single().title)
        assertTrue(!state.isMyScheduleEmpty)
        assertEquals("Chiyoda", state.quickInfo!!.header.subtitle)
        assertEquals(listOf(QuickInfoItem.Weather::class, QuickInfoItem.Laundry::class), state.quickInfo!!.firstItems!!.map { it::class })
    }

    @Test
    fun refreshLoadsTheTabAgainFromTheServer() {
        api.server.dispatcher = serving(mapOf("/v1/assist" to ASSIST, "/v1/quickInfo" to QUICK_INFO))
        val viewModel = DefaultAssistModule().createViewModel(context).create(AssistViewModel::class.java)
        // Waits for the first load before swapping the dispatcher, so that load is certain to have
        // seen the original body.
        awaitState(viewModel) { it.troubleInfo != null }
        // Only the header text changes, so a troubleInfo text of "Line restored" can only come
        // from a second request.
        api.server.dispatcher = serving(mapOf("/v1/assist" to ASSIST.replace("Delay on the line", "Line restored"), "/v1/quickInfo" to QUICK_INFO))

        viewModel.refresh()
        assertEquals("Line restored", awaitState(viewModel) { it.troubleInfo?.text == "Line restored" }.troubleInfo!!.text)
    }

    @Test
    fun aSignInReloadsTheTabFromTheServer() {
        api.server.dispatcher = serving(mapOf("/v1/assist" to ASSIST, "/v1/quickInfo" to QUICK_INFO))
        val viewModel = DefaultAssistModule().createViewModel(context).create(AssistViewModel::class.java)
        // Also waits for isLoaded, so the login notification below comes after the first load has
        // finished.
        awaitState(viewModel) { it.isLoaded && it.troubleInfo != null }
        api.server.dispatcher = serving(mapOf("/v1/assist" to ASSIST.replace("Delay on the line", "Line restored"), "/v1/quickInfo" to QUICK_INFO))

        // Sends a login success through the login manager's notification; the view model is
        // expected to reload both endpoints in response.
        YJLoginManager.getInstance().notification.onLoginSuccess(SSOLoginTypeDetail.REQUEST_LOGIN, null)
        assertEquals("Line restored", awaitState(viewModel) { it.troubleInfo?.text == "Line restored" }.troubleInfo!!.text)
    }

    @Test
    fun closedSchedulePromotionIsNotShownAgain() {
        // Inserts a top-level promotion object just before the only "subTitle" key in ASSIST; its
        // id "pr1" is the id closed below.
        val withPromotion = ASSIST.replace("\"subTitle\"", "\"promotion\":{\"type\":\"mySchedule\",\"content\":{\"id\":\"pr1\",\"mainText\":\"Add your plans\",\"subText\":\"s\",\"linkText\":\"Open\"}},\"subTitle\"")
        api.server.dispatcher = serving(mapOf("/v1/assist" to withPromotion, "/v1/quickInfo" to QUICK_INFO))
        val viewModel = DefaultAssistModule().createViewModel(context).create(AssistViewModel::class.java)
        assertEquals("Add your plans", awaitState(viewModel) { it.mySchedule?.promotion != null }.mySchedule!!.promotion!!.content.mainText)

        viewModel.eventListener.onMySchedulePromotionClose("pr1")
        // Waits for a state that still has the schedule but no promotion, so a state with no
        // schedule at all cannot satisfy the condition.
        val closed = awaitState(viewModel) { it.mySchedule != null && it.mySchedule!!.promotion == null }
        assertNull(closed.mySchedule!!.promotion)
        assertTrue(!closed.isMySchedulePromotionShown)
    }

    @Test
    fun aRemindViewedAndTappedIsHiddenForGood() {
        api.server.dispatcher = serving(mapOf("/v1/assist" to ASSIST, "/v1/quickInfo" to QUICK_INFO))
        val viewModel = DefaultAssistModule().createViewModel(context).create(AssistViewModel::class.java)
        awaitState(viewModel) { it.isLoaded }
        // The proto datastore repository holds the remind's view state; the test reads it directly
        // rather than through the ui state.
        val remind = DomainRegistry.getInstance().apiRepository.getProtoDatastoreRepository()
        // Seeds remind 7, the same id passed to onNoticeRemindView below, before any remind event
        // reaches the view model.
        runBlocking { remind.updateViewCount(7, 3) }

        viewModel.eventListener.onNoticeRemindView(7)
        viewModel.eventListener.onNoticeRemindClick()
        // The write happens off the test thread, so the looper is stepped until remind 7 reports
        // not shown; runBlocking is needed because isRemindShown suspends.
        runUntilRest { runBlocking { !remind.isRemindShown(7) } }
        assertTrue(runBlocking { !remind.isRemindShown(7) })
    }

    @Test
    fun serverErrorsLeaveNoScheduleAndTheQuickInfoError() {
        // With an empty map every path falls through to a 500 response, so both endpoints fail.
        api.server.dispatcher = serving(emptyMap())
        val state = loadedState()
        assertNull(state.troubleInfo)
        assertTrue(state.isMyScheduleEmpty)
        assertEquals(AssistQuickInfoState.FAILURE, state.quickInfo)
        // With no trouble info, no schedule and failed quick info, the item list holds only the
        // empty-state item.
        assertEquals(listOf<AssistItem>(AssistItem.EmptyState), state.itemList)
    }

    private fun loadedState(): AssistUiState =
        awaitState(DefaultAssistModule().createViewModel(context).create(AssistViewModel::class.java)) {
            // quickInfo is not null even after a failure, since it is then FAILURE, so this
            // condition also ends for the error case.
            it.isLoaded && it.quickInfo != null && it.itemList.isNotEmpty()
        }

    /** Runs the main looper until the view model's state meets [condition] (10 s at most). */
    private fun awaitState(viewModel: AssistViewModel, condition: (AssistUiState) -> Boolean): AssistUiState {
        // The value is read again after the wait; the returned state is the one that satisfied the
        // condition.
        runUntilRest { condition(viewModel.uiState.value) }
        return viewModel.uiState.value
    }

    companion object {
        /** The app's start with its shared module on [url], as YJAApplication makes it. */
        fun startWithServer(context: Context, url: String) {
            // Clears any global Koin context left over, whether from an earlier test or from the
            // application's own start, before the entry point is built again.
            stopKoin()
            val registry = DomainRegistry.init(context)
            // The server URL is the last AppConfig argument, so the shared module's API calls go
            // to the mock server.
            KMPEntryPoint(context, AppConfig(Environment.DEVELOPMENT, Device.SMARTPHONE, "app1", "TestAgent/1", false, registry.platformLoginRepository, url))
        }

        /**
         * Matches on the exact encoded path, ignoring any query. A mapped path gets its body as
         * JSON; any other path gets a 500.
         */
        fun serving(bodies: Map<String, String>) = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                bodies[request.requestUrl!!.encodedPath]?.let { MockResponse().setHeader("Content-Type", "application/json").setBody(it) }
                    ?: MockResponse().setResponseCode(500)
        }

        /**
         * Assist body with the header text the tests replace and one event titled "Game".
         */
        const val ASSIST = """{"header":{"id":3,"imageUrl":"i","text":"Delay on the line","url":"https://transit.example/delay"},"subTitle":"Today",
            "events":[{"id":"e1","type":"sports","detail":{"title":"Game","subText":"s","date":"d","url":"https://event.example/e1","thumbnailUrl":"t"},"log":{"name":"ev"}}]}"""
        /**
         * Quick-info body: the order in keys is the order of the first items, and area.name is the
         * subtitle.
         */
        const val QUICK_INFO = """{"title":"Today","area":{"name":"Chiyoda","code":"13101"},"keys":["weather","laundryIndex"],
            "sections":{"weather":{"localJis":"13101","hours":[{"time":1,"probPrecip":10,"iconUrl":"i","temperature":20}],"temperatureNow":21.5},
            "laundryIndex":{"advice":"Dries well","imageUrl":"i","laundryIndex":80,"localJis":"13101","title":"Laundry: good"}}}"""
    }
}
