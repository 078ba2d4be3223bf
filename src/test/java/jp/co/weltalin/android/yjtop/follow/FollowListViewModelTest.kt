/*
 * Drives the follow list's view model against a mock server that answers by path and method. Main
 * is a StandardTestDispatcher, so coroutines on Main advance only when runCurrent is called, which
 * each waitUntil condition does before it reads the state. Events are collected in the model's own
 * scope into a list. One test pages through the themes and checks the offline and server-error
 * states; the other unfollows and refollows t1 after a logged-out tap, then meets the follow limit
 * with t2.
 */
package jp.co.weltalin.android.yjtop.follow

import androidx.activity.ComponentActivity
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi
import jp.co.weltalin.yconnect.SignInTestSupport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import androidx.lifecycle.viewModelScope

/** The follow list: the followed themes come page by page from the server, and a theme is unfollowed and followed again from it */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class FollowListViewModelTest : SignInTestSupport() {

    /**
     * Stands in for Dispatchers.Main; its queued work runs only through main.scheduler.
     */
    private val main = StandardTestDispatcher()
    private lateinit var registry: DomainRegistry

    @Before
    fun setUp() {
        setUpServer()
        // Points the remote API at the mock server before the registry is initialised.
        System.setProperty(RemoteApi.API_URL_PROPERTY, server.url("/").toString())
        Dispatchers.setMain(main)
        registry = DomainRegistry.init(context)
        // Page 1 holds t1 and t2 of three, page 2 holds t3; an entity DELETE succeeds empty, a
        // body of entityId=t1 gets its theme back, any other entity request gets 409 and any other
        // path gets 500.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when {
                request.path == "/v1/follow/themes?page=1" -> MockResponse().setBody(page(1, 3, "t1", "t2"))
                request.path == "/v1/follow/themes?page=2" -> MockResponse().setBody(page(3, 3, "t3"))
                request.path == "/v1/follow/entity" && request.method == "DELETE" -> MockResponse()
                // DELETE is matched first, so the body is read only for the other entity requests.
                request.path == "/v1/follow/entity" && request.body.readUtf8() == "entityId=t1" ->
                    MockResponse().setBody("""{"Theme":{"Id":"t1","Type":"theme","UpdateTime":"1"},"FollowNum":10}""")
                request.path == "/v1/follow/entity" -> MockResponse().setResponseCode(409)
                else -> MockResponse().setResponseCode(500)
            }
        }
    }

    @After
    fun tearDown() {
        Dispatchers.resetMain()
        System.clearProperty(RemoteApi.API_URL_PROPERTY)
        tearDownServer()
    }

    /** The list's view model as the program makes it: the module's, for a new screen. */
    private fun viewModel() = DefaultFollowListModule().viewModel(Robolectric.buildActivity(ComponentActivity::class.java).get())

    @Test
    fun pagesOfFollowedThemesAccumulateAndAFailedFirstPageIsAnError() {
        val model = viewModel()
        val events = mutableListOf<FollowListEvent>()
        // viewModelScope runs on the test Main, so events arrive only as the scheduler is run.
        model.events.onEach { events += it }.launchIn(model.viewModelScope)

        model.load(1, "ua", isConnected = true)
        // page is the next page to load: 2 after page 1, and 3 after page 2.
        waitUntil { main.scheduler.runCurrent(); model.state.value.page == 2 }
        model.load(2, "ua", isConnected = true)
        waitUntil { main.scheduler.runCurrent(); model.state.value.page == 3 }

        // page() uses each id as the name, so the names read back as the ids; three of three
        // themes are in, so there is no further page.
        assertEquals(listOf("t1", "t2", "t3"), model.state.value.entryList.map { it.name })
        assertEquals(false, model.state.value.hasNextPage)
        assertEquals(FollowListEvent.ThemeSelectedEvent(listOf("t1", "t2", "t3")), events.last())

        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(500)
        }
        val offline = viewModel()
        // Not connected: the load ends in OFFLINE with no theme filled in.
        offline.load(1, "ua", isConnected = false)
        val notFound = viewModel()
        // Connected but answered with 500, which the model reports as NOT_FOUND.
        notFound.load(1, "ua", isConnected = true)
        waitUntil {
            main.scheduler.runCurrent()
            offline.state.value.errorType == ErrorType.OFFLINE && notFound.state.value.errorType == ErrorType.NOT_FOUND
        }
        assertEquals(ErrorType.OFFLINE, offline.state.value.errorType)
        assertEquals(ErrorType.NOT_FOUND, notFound.state.value.errorType)
        assertTrue(offline.state.value.entryList.isEmpty())
    }

    @Test
    fun aThemeIsUnfollowedAndFollowedAgainThroughTheServerAndTheLimitShowsItsDialog() {
        val model = viewModel()
        val events = mutableListOf<FollowListEvent>()
        model.events.onEach { events += it }.launchIn(model.viewModelScope)

        // Logged out, a tap asks for the login and sends nothing.
        model.updateFollowState(false, "t1", 0) { _, _ -> }
        // Runs the queued emission; single() proves that exactly one event came.
        main.scheduler.runCurrent()
        assertEquals(FollowListEvent.NavigateToLoginEvent, events.single())

        storeLogin("user1")
        model.load(1, "ua", isConnected = true)
        waitUntil { main.scheduler.runCurrent(); model.state.value.entryList.size == 2 }
        // Drops the page-1 request so that the next takeRequest returns the unfollow.
        server.takeRequest()

        model.updateFollowState(false, "t1", 0) { _, _ -> }
        waitUntil { main.scheduler.runCurrent(); model.state.value.entryList[0].isFollow == false }
        assertEquals("DELETE /v1/follow/entity", server.takeRequest().let { "${it.method} ${it.path}" })
        // An unfollow also marks the follow stream for refresh.
        assertTrue(registry.preferenceRepositories.followStream().isFollowStreamRefreshNeeded())

        model.updateFollowState(true, "t1", 0) { _, _ -> }
        waitUntil { main.scheduler.runCurrent(); model.state.value.entryList[0].isFollow }
        assertEquals("PUT", server.takeRequest().method)
        // After the follow succeeds, the last event carries true, position 0 and t1.
        assertEquals(FollowListEvent.ErrorDialogEvent(true, 0, "t1"), events.last())

        var dialog: Pair<String?, String>? = null
        // t2's follow gets 409: the dialog callback receives a title, and t2's entry stays
        // followed.
        model.updateFollowState(true, "t2", 1) { title, message -> dialog = title to message }
        waitUntil { main.scheduler.runCurrent(); dialog != null }
        assertEquals("フォローできません", dialog!!.first)
        assertTrue(model.state.value.entryList[1].isFollow)
    }

    /**
     * first is the first result's position, available is the total, and the count returned is the
     * number of ids: page(1, 3, "t1", "t2") gives 2 of 3 from position 1. Each id doubles as the
     * name, and every theme is marked followed.
     */
    private fun page(first: Int, available: Int, vararg ids: String) = """{"ResultSet":{"@totalResultsReturned":${ids.size},
        "@totalResultsAvailable":$available,"@firstResultPosition":$first,"Result":[${ids.joinToString(",") {
        """{"Id":"$it","Name":"$it","ImageUrl":"https://i.example/$it.png","UpdateTime":"1","IsFollow":1,"FollowUserNum":5}"""
    }}]}}"""
}
