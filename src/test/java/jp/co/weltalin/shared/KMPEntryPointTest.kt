/*
 * Runs the shared module's repositories end to end. Each test builds the Koin graph through
 * KMPEntryPoint with an AppConfig whose base URL is a MockWebServer. It then queues responses in
 * the order the repository will request them, takes repositories from the global Koin context, and
 * checks both the results and the recorded requests. TestLogin stands in for the platform login.
 * Switching its user decides whether login-only APIs are called at all and which cookie they
 * carry. Tests whose requests run concurrently replace the FIFO queue with a path-based
 * Dispatcher.
 */
package jp.co.weltalin.shared

import androidx.test.core.app.ApplicationProvider
import java.io.IOException
import jp.co.weltalin.shared.data.assisttab.AssistTabRepository
import jp.co.weltalin.shared.data.assisttab.assistTabFlowCatch
import jp.co.weltalin.shared.data.assisttab.model.AssistTab
import jp.co.weltalin.shared.data.badge.BadgeRepository
import jp.co.weltalin.shared.data.badge.model.BadgeResult
import jp.co.weltalin.shared.data.deliverylinkedstatus.DeliveryLinkedStatusRepository
import jp.co.weltalin.shared.data.deliverylinkedstatus.model.DeliveryLinkedStatus
import jp.co.weltalin.shared.data.homenotice.HomeNoticeRepository
import jp.co.weltalin.shared.data.login.PlatformLoginRepository
import jp.co.weltalin.shared.data.quickinfo.QuickInfoRepository
import jp.co.weltalin.shared.data.quickinfo.model.QuickInfo
import jp.co.weltalin.shared.data.quickinfo.model.QuickInfoResult
import jp.co.weltalin.shared.data.trainscheduletimer.MyTrainScheduleRepository
import jp.co.weltalin.shared.data.trainscheduletimer.TrainScheduleRepository
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The shared module's jobs as the app starts them: Koin through KMPEntryPoint, APIs on a MockWebServer. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class KMPEntryPointTest {
    /**
     * JUnit creates a new instance for each test, so every test gets a fresh server and login.
     */
    private val server = MockWebServer()
    /**
     * The same object is handed to AppConfig, so setting user in a test changes what the
     * repositories see immediately.
     */
    private val login = TestLogin()

    @Before
    fun setUp() {
        stopKoin() // the app's own start has made one already
        server.start()
        // Every API path resolves against the mock server's root. "app1" and "TestAgent/1" come
        // back as the appid query parameter and the User-Agent header checked below.
        val config = AppConfig(Environment.DEVELOPMENT, Device.SMARTPHONE, "app1", "TestAgent/1", false, login, server.url("/").toString())
        // Constructing KMPEntryPoint starts Koin. The instance itself is not kept, because tests
        // read dependencies from GlobalContext.
        KMPEntryPoint(ApplicationProvider.getApplicationContext(), config)
    }

    @After
    fun tearDown() {
        // Stops Koin so that no singleton or cached repository state reaches the next test.
        stopKoin()
        server.shutdown()
    }

    /**
     * Resolves T from whatever Koin graph is currently started, so it only works between setUp and
     * tearDown.
     */
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /**
     * MockWebServer answers queued responses in FIFO order. Each response is marked as JSON and is
     * a 200 unless a code is given.
     */
    private fun respond(json: String, code: Int = 200) = server.enqueue(MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(json))

    @Test
    fun homeNoticeShowsNoticesAndKeepsTheCalendarText() = runBlocking {
        // The expiry is in epoch seconds one hour ahead, so the cached calendar copy is still
        // valid on the second call.
        val expiresAt = System.currentTimeMillis() / 1000 + 3600
        // Of the two info notices only n1, with priority 1, appears in the result, together with
        // the calendar item c1.
        respond("""{"items":[{"id":"n1","type":"info","priority":1,"text":"Hello","event":{"eventName":"imp"}},
            {"id":"n2","type":"info","priority":2,"text":"Later"},
            {"id":"c1","type":"calendar","text":"Meeting","schedule":{"isActive":true,"fetchedAt":100,"expiresAt":$expiresAt,"cacheEnabled":true}}]}""")
        // This second answer omits the calendar text, so the text must come from the copy cached
        // on the first call.
        respond("""{"items":[{"id":"c1","type":"calendar","schedule":{"isActive":true}}]}""")
        val repository = koin<HomeNoticeRepository>()

        assertEquals(listOf("n1", "c1"), repository.getHomeNotice("13101", "b1").assistInfo.map { it.id })
        // takeRequest returns recorded requests in arrival order, so this is the first call's
        // request.
        val first = server.takeRequest()
        assertEquals("/v1/homeNotice", first.requestUrl!!.encodedPath)
        assertEquals("app1", first.requestUrl!!.queryParameter("appid"))
        assertEquals("TestAgent/1", first.getHeader("User-Agent"))

        // The server leaves the calendar text out while the cached copy is valid.
        assertEquals("Meeting", repository.getHomeNotice("13101", "b1").assistInfo.single().text)
        // The cached item's fetchedAt, 100, is sent back as calendarLastModifiedTime.
        assertEquals("100", server.takeRequest().requestUrl!!.queryParameter("calendarLastModifiedTime"))
    }

    @Test
    fun calendarTextLeftOutTwiceIsStillShownFromTheCache() = runBlocking {
        // The raw string starts with a literal quote, so this is the "schedule" member ready to
        // splice into each item.
        val schedule = """"schedule":{"isActive":true,"fetchedAt":100,"expiresAt":${System.currentTimeMillis() / 1000 + 3600},"cacheEnabled":true}"""
        respond("""{"items":[{"id":"c1","type":"calendar","text":"Meeting",$schedule}]}""")
        // One answer with text is followed by two without it, for three calls in all.
        repeat(2) { respond("""{"items":[{"id":"c1","type":"calendar",$schedule}]}""") }
        val repository = koin<HomeNoticeRepository>()

        // These calls take the answer with text and the first answer without it. The third call
        // then gets the second text-less answer, so the text must survive a text-less reply that
        // has already replaced the item once.
        repeat(2) { repository.getHomeNotice("13101", "b1") }
        assertEquals("Meeting", repository.getHomeNotice("13101", "b1").assistInfo.single().text)
    }

    @Test
    fun badgeNeedsLoginAndReportsServerErrors() = runBlocking {
        val repository = koin<BadgeRepository>()
        // While logged out, the badge comes back as Success(false, false) and no request is made.
        assertEquals(BadgeResult.Success(false, false), repository.getBadge("13101", null, null))
        assertEquals(0, server.requestCount)

        login.user = "u1"
        respond("""{"badge":true,"assistBadge":false}""")
        // This response is queued for the third call.
        respond("{}", code = 500)
        assertEquals(BadgeResult.Success(true, false), repository.getBadge("13101", "e1", 5))
        val request = server.takeRequest()
        assertEquals("/v1/auth/badge", request.requestUrl!!.encodedPath)
        // The cookie is TestLogin.cookie(), which is "Y=" plus the current user.
        assertEquals("Y=u1", request.getHeader("Cookie"))
        // A 500 is reported as BadgeResult.Failure and is not thrown.
        assertEquals(BadgeResult.Failure, repository.getBadge("13101", "e1", 5))
    }

    @Test
    fun quickInfoBuildsPanelsInServerOrder() = runBlocking {
        // The keys give the panel order. weather has a section and succeeds. laundryIndex has none
        // and becomes LaundryResult.Failure. "unknown" is dropped, which leaves two panels.
        // paypayBalance with isLinked true later gives "pay_stat=link".
        respond("""{"title":"Today","area":{"name":"Chiyoda","code":"13101"},"keys":["weather","laundryIndex","unknown"],
            "sections":{"weather":{"localJis":"13101","hours":[{"time":1,"probPrecip":10,"iconUrl":"i","temperature":20}],"temperatureNow":21.5},
            "paypayBalance":{"isLinked":true,"isConsented":false}}}""")
        // The second refresh gets a body that cannot be parsed, so the whole result is
        // QuickInfoResult.Failure.
        respond("not json")
        val repository = koin<QuickInfoRepository>()

        val result = refreshQuickInfo(repository) as QuickInfoResult.Success
        assertEquals("Chiyoda", result.area.name)
        assertEquals(21.5f, (result.quickInfoList[0] as QuickInfo.WeatherResult.Success).temperatureNow)
        assertEquals(QuickInfo.LaundryResult.Failure, result.quickInfoList[1])
        assertEquals(2, result.quickInfoList.size)
        assertEquals("pay_stat=link", repository.getPayPayPageParam())

        assertEquals(QuickInfoResult.Failure, refreshQuickInfo(repository))
    }

    /**
     * Starting the collector UNDISPATCHED runs it up to its first suspension right away. It is
     * therefore already subscribed when refresh emits, and then it returns the first value
     * emitted.
     */
    private suspend fun refreshQuickInfo(repository: QuickInfoRepository): QuickInfoResult = kotlinx.coroutines.coroutineScope {
        val next = async(start = CoroutineStart.UNDISPATCHED) { repository.getQuickInfoFlow().first() }
        repository.refresh("13101", forceRefresh = false, isTransitRegistrationBucketTest = false)
        next.await()
    }

    @Test
    fun trainTimerIsCreatedAndShownInQuickInfo() = runBlocking {
        login.user = "u1"
        // The responses are, in order: the station lookup, the status of the timer-creation POST,
        // and the user's timer list for refresh.
        respond("""{"info":{"name":"Shibuya","line":"Yamanote","code":"S1","kana":"shibuya"}}""")
        respond("""{"status":{"code":"200"}}""")
        respond("""{"status":{"code":"200"},"syncKey":"k1","entries":[{"id":7,"type":"station","name":"Shibuya","fromCode":123,"direction":2}]}""")
        val repository = koin<MyTrainScheduleRepository>()

        // Creating a timer makes two requests: the station lookup, then a POST whose JSON body
        // carries fromCode.
        repository.createTimer(fromCode = 123, direction = 2)
        assertEquals("/transit/timetable/station", server.takeRequest().requestUrl!!.encodedPath)
        val create = server.takeRequest()
        assertEquals("POST", create.method)
        assertTrue(create.body.readUtf8().contains("\"fromCode\":123"))
        // Once a timer exists, the quick info transit page parameter becomes "jkh_stat=set1".
        assertEquals("jkh_stat=set1", koin<QuickInfoRepository>().getTransitPageParam())

        repository.refresh()
        val state = repository.observeTimerState().first()
        // The entry id 7 becomes the item's index, and the user's own timer can be edited.
        assertEquals(7L, state.quickInfoItems.single().index)
        assertTrue(state.quickInfoItems.single().canEdit)
    }

    @Test
    fun aSavedTrainTimerShowsItsStationKanaWhenTheListFails() = runBlocking {
        login.user = "u1"
        respond("""{"info":{"name":"Shibuya","line":"Yamanote","code":"S1","kana":"shibuya"}}""")
        respond("""{"status":{"code":"200"}}""")
        // The list fails through a "500" status inside a 200 body, not through the HTTP code.
        respond("""{"status":{"code":"500"}}""")
        val repository = koin<MyTrainScheduleRepository>()

        repository.createTimer(fromCode = 123, direction = 2)
        repository.refresh()
        // With no list, the saved timer is still shown, and its kana comes from the earlier
        // station lookup.
        assertEquals("shibuya", repository.observeTimerState().first().quickInfoItems.single().stationKana)
    }

    @Test
    fun stationSearchListsCandidatesAndMarksTheUsersDirections() = runBlocking {
        login.user = "u1"
        respond("""{"items":[{"code":"S1","name":"Shibuya","isAllLineStatusNormal":false}]}""")
        // This second search fails with HTTP 500, so the emitted state has a null stationList
        // instead of an empty one.
        respond("{}", code = 500)
        val repository = koin<TrainScheduleRepository>()

        // This uses the same UNDISPATCHED pattern as refreshQuickInfo, so the search result is not
        // missed.
        val found = async(start = CoroutineStart.UNDISPATCHED) { repository.getAssistStations().first() }
        repository.getAssistStation("shibu")
        assertEquals("Shibuya", found.await().stationList!!.single().name)
        val failed = async(start = CoroutineStart.UNDISPATCHED) { repository.getAssistStations().first() }
        repository.getAssistStation("shibu")
        assertNull(failed.await().stationList)

        // The directions and the user's timers are fetched at once, so they are served by path.
        val directionsJson = """{"timetableDirection":{"station":{"lines":[{"lineName":"Yamanote","directions":[{"trainName":"Inner","direction":"2"},{"trainName":"Outer","direction":"3"}]}]}}}"""
        val timersJson = """{"entries":[{"id":7,"type":"station","name":"Shibuya","stationCode":"S1","direction":2}]}"""
        // From here the queue is bypassed: paths under /transit/ get the directions, and every
        // other path gets the timer list.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setHeader("Content-Type", "application/json")
                .setBody(if (request.path!!.startsWith("/transit/")) directionsJson else timersJson)
        }
        repository.searchTimetableDirection("S1")
        val directions = repository.getTimetableDirection().first().lineDirections!!.single().directions
        // The user's timer is for S1 direction 2, so "Inner" ("2") is marked as theirs and "Outer"
        // ("3") is not.
        assertEquals(listOf(true, false), directions.map { it.isMyLine })
    }

    @Test
    fun loginApiRetriesOnceWithARenewedCookie() = runBlocking {
        login.user = "u1"
        val cookies = mutableListOf<String?>()
        // The first request answers 401 and switches the user. Every later request succeeds, so
        // exactly one retry reaches the server.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                cookies += request.getHeader("Cookie")
                if (cookies.size == 1) {
                    login.user = "u2"
                    return MockResponse().setResponseCode(401)
                }
                return MockResponse().setHeader("Content-Type", "application/json").setBody("""{"badge":true}""")
            }
        }

        assertEquals(BadgeResult.Success(true, false), koin<BadgeRepository>().getBadge("13101", null, null))
        // The retry reads the cookie again instead of reusing the first one, and the two requests
        // show a single retry.
        assertEquals(listOf("Y=u1", "Y=u2"), cookies)
    }

    @Test
    fun assistTabShowsTheResponseOrNothingOnError() = runBlocking {
        // Header id 3 becomes troubleInfo. The events and subTitle become mySchedule, and the
        // sports event gets shouldShowLabel.
        respond("""{"header":{"id":3,"imageUrl":"i","text":"Delay","url":"u"},"subTitle":"Today",
            "events":[{"id":"e1","type":"sports","detail":{"title":"Game","subText":"s","date":"d","url":"u","thumbnailUrl":"t"},"log":{"name":"ev"}}]}""")
        respond("{}", code = 500)
        val repository = koin<AssistTabRepository>()

        repository.refresh("13101", shouldShowSchedule = false, forceRefresh = false)
        val tab = repository.assistTabFlow.first()
        assertEquals(3, tab.troubleInfo!!.id)
        val event = tab.mySchedule!!.eventList.single()
        assertTrue(event.shouldShowLabel)
        assertEquals("Today", tab.mySchedule!!.myScheduleSubTitle)

        // forceRefresh makes a new request, which takes the 500. The emitted tab then has both
        // parts null instead of keeping the earlier data.
        repository.refresh("13101", shouldShowSchedule = false, forceRefresh = true)
        val failed = repository.assistTabFlow.first()
        assertNull(failed.troubleInfo)
        assertNull(failed.mySchedule)
    }

    @Test
    fun aFailedAssistTabFlowStillGivesItsCollectorAnEmptyTab() = runBlocking {
        // assistTabFlowCatch turns any upstream exception into one empty AssistTab. A collector
        // therefore completes with a value instead of failing.
        val tabs = flow<AssistTab> { throw IOException("offline") }.catch { assistTabFlowCatch(it) }.toList()
        assertEquals(listOf(AssistTab(null, null)), tabs)
    }

    @Test
    fun expiredDeliveryLinkIsShownUntilClosed() = runBlocking {
        login.user = "u1"
        // isExpired true maps to YAMATO_EXPIRED.
        respond("""{"yamato":{"isNear":false,"isExpired":true,"expiration":1}}""")
        val repository = koin<DeliveryLinkedStatusRepository>()

        repository.refresh(forceRefresh = true)
        assertEquals(DeliveryLinkedStatus.YAMATO_EXPIRED, repository.getDeliveryLinkedStatusFlow().first())

        repository.closeDeliveryLinkedStatus(DeliveryLinkedStatus.YAMATO_EXPIRED)
        // Waits for the flow to emit null, which closing the status causes.
        assertNull(repository.getDeliveryLinkedStatusFlow().first { it == null })
    }

    /**
     * When logged out, cookie() gives "Y=null", but the login-only paths above are not called
     * then. logout clears the user, so isLoggedIn turns false.
     */
    private class TestLogin : PlatformLoginRepository {
        var user: String? = null
        override fun isLoggedIn() = user != null
        override fun logout() { user = null }
        override fun userId() = user.orEmpty()
        override fun isPremium() = false
        override suspend fun guid() = user.orEmpty()
        override fun cookie() = "Y=$user"
        override suspend fun guidHash() = user.orEmpty()
    }
}
