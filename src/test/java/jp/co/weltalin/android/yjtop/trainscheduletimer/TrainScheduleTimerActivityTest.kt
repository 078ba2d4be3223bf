/*
 * Robolectric tests of the Compose train timer screen. The mock server stands in for the
 * registration, station search, timetable and log endpoints. Its dispatcher keeps a fake store in
 * timers: a get lists the entries, a create adds entry 3 unless createStatus is set to fail, and
 * an update deletes the ids named in infoIdList; every /log/ request path goes into logs. The
 * helpers find Compose semantics nodes in all windows (the screen and its dialogs) through
 * WindowManagerGlobal's view list, tap nodes by label, swipe with synthetic MotionEvents, and wait
 * while drawing the windows so that Compose lays out. setUp starts the app against the server and
 * stores a login; tearDown clears the overrides and stops Koin.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.assist.AssistViewModelTest
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.start.ComposeNodes
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.shared.data.trainscheduletimer.MyTrainScheduleRepository
import jp.co.weltalin.shared.datastore.api.model.TransitRegistration
import jp.co.weltalin.yconnect.SignInTestSupport
import jp.co.weltalin.yconnect.data.LoginDataManager
import jp.co.weltalin.yconnect.core.http.YConnectServer
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** The train timer's set-up: a station and direction registered (with its log), the registered list and a timer deleted. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrainScheduleTimerActivityTest {

    @get:Rule
    val api = ApiServerRule()

    /** The user's timers on the server, as their JSON entries by id. */
    private val timers = linkedMapOf<Long, String>()
    /**
     * The status a create answers with. Anything but 200 returns a bare error response and stores
     * nothing.
     */
    private var createStatus = 200

    /** The paths of the logs sent to the log server. */
    private val logs = java.util.concurrent.CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        AssistViewModelTest.startWithServer(ApplicationProvider.getApplicationContext(), api.server.url("/").toString())
        // Each test starts signed in as "yid1", unless it clears the login itself.
        SignInTestSupport().storeLogin("yid1")
        // Sign-in server calls go to port 1 on the loopback address, not to the mock server.
        YConnectServer.baseUrl = "http://127.0.0.1:1"
        // The log paths therefore begin with "/log/", which the dispatcher checks first.
        System.setProperty(ServiceLogger2.LOG_URL_PROPERTY, api.server.url("/log/").toString())
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // A log gets an empty 200. Its full path, with the query, is recorded.
                if (request.path!!.startsWith("/log/")) return MockResponse().also { logs += request.path!! }
                // Matched on the path without its query. Paths that return early skip the JSON
                // header below.
                val body = when (request.requestUrl!!.encodedPath) {
                    "/v1/auth/transitRegistration/get" -> """{"status":{"code":"200"},"syncKey":"k1","entries":[${timers.values.joinToString(",")}]}"""
                    "/transit/assist" -> """{"items":[{"code":"22828","name":"Tokyo","subText":"Chiyoda, Tokyo"}]}"""
                    "/transit/timetable/direction/station/22828" ->
                        """{"timetableDirection":{"station":{"lines":[{"lineName":"Chuo Line","directions":[{"trainName":"Shinjuku","direction":"2"}]}]}}}"""
                    "/transit/timetable/station" -> """{"info":{"name":"Tokyo","line":"Chuo Line","code":"22828","kana":"toukyou"}}"""
                    "/v1/auth/transitRegistration/create" -> {
                        if (createStatus != 200) return MockResponse().setResponseCode(createStatus)
                        // Whatever the request body says, a create stores entry 3 for the Tokyo
                        // station with direction 2.
                        timers[3] = timer(3, "Tokyo", 22828, 2, "Chuo Line")
                        """{"status":{"code":"200"}}"""
                    }
                    "/v1/auth/transitRegistration/update" -> {
                        // Takes the digits and commas inside infoIdList from the body and removes
                        // each id. The `!!` fails the test when the body has no such list.
                        Regex("\"infoIdList\":\\[([0-9,]*)]").find(request.body.readUtf8())!!.groupValues[1]
                            .split(",").forEach { timers.remove(it.toLong()) }
                        """{"status":{"code":"200"}}"""
                    }
                    else -> return MockResponse().setResponseCode(404)
                }
                return MockResponse().setHeader("Content-Type", "application/json").setBody(body)
            }
        }
    }

    @After
    fun tearDown() {
        // Clears the overrides made in setUp, so that a later test does not inherit them.
        YConnectServer.baseUrl = null
        System.clearProperty(ServiceLogger2.LOG_URL_PROPERTY)
        stopKoin()
    }

    @Test
    fun aStationAndDirectionAreRegisteredAndShownInTheQuickInfoList() {
        val root = open()
        // The empty state ("unregistered") and the button to register a new station and direction.
        waitFor { texts(root).containsAll(listOf("未登録", "駅と方面を新規で登録する")) }
        assertTrue(tap(root, "駅と方面を新規で登録する"))

        // The station search: the word typed is searched, a station tapped opens its directions.
        waitFor { texts(root).contains("駅名を入力") }
        // The first node that accepts SetText is the search field. The text is set and then the
        // IME action is fired, as pressing search would.
        val field = nodes(root).first { it.config.getOrNull(SemanticsActions.SetText) != null }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Tokyo"))
        field.config[SemanticsActions.OnImeAction].action!!.invoke()
        waitFor { texts(root).contains("Chiyoda, Tokyo") }
        // The assist result: its name "Tokyo" with "Chiyoda, Tokyo" as its subtext.
        assertTrue(tap(root, "Tokyo"))

        // A direction tapped is registered: the success dialog and the quick info's setting log,
        // then the registered list.
        waitFor { texts(root).contains("Shinjuku方面") }
        assertTrue(tap(root, "Shinjuku方面"))
        waitFor { windowTexts().contains("Tokyo駅 Chuo Line（Shinjuku方面）を登録しました") }
        // Setting log for the quick info, with pos=0 since nothing was registered before, and
        // jkh_stat=set1.
        waitFor { logs.any { it.startsWith("/log/event?name=setting_quickinfo&sec=jkkh_set&slk=jkkh&pos=0&jkh_stat=set1") } }
        // The registered list shows the line with the direction code 2 from the stored entry.
        waitFor { texts(root).contains("Chuo Line 2方面") }
        // On failure the message lists every text found.
        assertTrue(texts(root).toString(), texts(root).containsAll(listOf("Tokyo", "1", "件登録中 / 最大2件")))
    }

    @Test
    fun aTimerSwipedAwayInEditModeIsDeletedOnTheServer() {
        // Two timers on the server, which is the two-station limit the screen shows below.
        timers[1] = timer(1, "Shibuya", 22715, 1, "Yamanote Line")
        timers[2] = timer(2, "Ueno", 22495, 3, "Ginza Line")
        val repository = GlobalContext.get().get<MyTrainScheduleRepository>()
        // The same two stations are also registered through the app's repository.
        runBlocking {
            repository.registerTransit(TransitRegistration(true, listOf(
                TransitRegistration.TrainInfo(22715, 1, "Shibuya", "Yamanote Line", ""),
                TransitRegistration.TrainInfo(22495, 3, "Ueno", "Ginza Line", ""),
            )))
        }
        val root = open()
        // Two stations in the quick info: the limit, so the edit button shows and adding is off.
        waitFor { texts(root).containsAll(listOf("Shibuya", "Ueno", "editIcon")) }
        assertTrue(texts(root).contains("新規登録するには、編集画面でクイックinfoあるいはマイ時刻表の登録駅を1つ以上削除してください。"))
        assertTrue(tap(root, "editIcon"))
        waitFor { texts(root).contains("マイ時刻表からクイックinfoに追加") }

        // Ueno's row swiped to the start leaves the list; done deletes it on the server.
        val row = nodes(root).filter { it.config.getOrNull(SemanticsProperties.TestTag) == "stationItem" }[1]
        swipeLeft(root, row)
        waitFor { texts(root).contains("Example Portalサービスで登録済みの駅を表示しています。") }
        assertTrue(tap(root, "editIcon"))
        // Waits until the server deleted id 2 and edit mode ended, when the edit icon is gone.
        waitFor { !timers.containsKey(2L) && !texts(root).contains("editIcon") }
        // The save sends the quick info's setting log (two stations before it).
        waitFor { logs.any { it.startsWith("/log/event?name=setting_quickinfo&sec=jkkh_set&slk=jkkh&pos=2&jkh_stat=") } }
        // Only Shibuya (id 1) remains on the server.
        assertEquals(listOf(1L), timers.keys.toList())
        assertTrue(texts(root).containsAll(listOf("Shibuya", "他のExample Portalサービスにも登録されます。なおバス停は登録することができません。")))
    }

    @Test
    fun aSignedOutUserSignsInFirstAndGoesOnToTheSearch() {
        LoginDataManager.getInstance().clearData(ApplicationProvider.getApplicationContext())
        // Built directly so that the sign-in it starts can later receive a result.
        val activity = Robolectric.buildActivity(TrainScheduleTimerActivity::class.java).setup().get()
        val root = activity.window.decorView
        waitFor { texts(root).contains("駅と方面を新規で登録する") }
        assertTrue(tap(root, "駅と方面を新規で登録する"))
        waitFor { windowTexts().contains("駅を登録するには\nログインが必要です") }
        // The sign-in prompt is a dialog window, so each window is tried.
        assertTrue(windows().any { tap(it, "ログインして登録する") })
        val login = shadowOf(activity).nextStartedActivity
        assertNotNull(login)

        // Back from the sign-in signed in: the station search opens.
        SignInTestSupport().storeLogin("yid1")
        // The sign-in reports RESULT_OK with the login already stored, and the screen goes on to
        // the search.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null)
        waitFor { texts(root).contains("駅名を入力") }
    }

    @Test
    fun aFailedSaveShowsTheErrorAndRegistersNothing() {
        // The create answers 500.
        createStatus = 500
        val activity = Robolectric.buildActivity(TrainScheduleTimerActivity::class.java).setup().get()
        val root = activity.window.decorView
        // Jumps straight to the direction screen for station "22828", skipping the search.
        activity.onStationSelected("22828", "Tokyo")
        waitFor { texts(root).contains("Shinjuku方面") }
        assertTrue(tap(root, "Shinjuku方面"))
        waitFor { windowTexts().contains("保存に失敗しました") }
        // The failed create stored nothing.
        assertTrue(timers.isEmpty())

        // Closed, the direction screen stays; back returns to the registered list.
        assertTrue(windows().any { tap(it, "閉じる") })
        waitFor { !windowTexts().contains("保存に失敗しました") }
        assertTrue(texts(root).contains("Shinjuku方面"))
        // Back from the direction screen returns to the empty list and leaves the activity open.
        activity.onBackRequested()
        waitFor { texts(root).contains("未登録") }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aRegisteredDirectionLeavesOnlyTheRegisteredListAndBackCloses() {
        val activity = Robolectric.buildActivity(TrainScheduleTimerActivity::class.java).setup().get()
        val root = activity.window.decorView
        waitFor { texts(root).contains("未登録") }
        activity.openSearchStation()
        waitFor { texts(root).contains("駅名を入力") }
        activity.onStationSelected("22828", "Tokyo")
        waitFor { texts(root).contains("Shinjuku方面") }
        assertTrue(tap(root, "Shinjuku方面"))
        waitFor { windowTexts().contains("Tokyo駅 Chuo Line（Shinjuku方面）を登録しました") }
        waitFor { texts(root).contains("Chuo Line 2方面") }

        // The search screens are gone, not stacked under the list; back closes the timer.
        assertEquals(1, activity.supportFragmentManager.fragments.size)
        activity.onBackRequested()
        assertTrue(activity.isFinishing)
    }

    private fun open(): View = Robolectric.buildActivity(TrainScheduleTimerActivity::class.java).setup().get().window.decorView

    /**
     * One stored entry as the registration get returns it.
     */
    private fun timer(id: Long, name: String, fromCode: Int, direction: Int, line: String) =
        """{"id":$id,"type":"station","name":"$name","fromCode":$fromCode,"direction":$direction,"lineName":"$line","lineColor":"000128000"}"""

    /**
     * The visible texts of the Compose content under root.
     */
    private fun texts(root: View) = ComposeNodes.texts(root)

    /** The texts of every window: the screen's and its dialogs'. */
    private fun windowTexts() = windows().flatMap { texts(it) }

    /** The root views of the app's windows. */
    private fun windows(): List<View> {
        // A hidden platform class, reached by reflection. Its mViews field holds the root view of
        // each window the app added.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        return (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>).toList()
    }

    /** Taps the clickable node whose merged content shows [label]; false if none. */
    private fun tap(view: View, label: String): Boolean {
        // Depth-first search that returns the first node having an OnClick action whose Text
        // entries include label exactly, or whose content descriptions contain it.
        fun find(node: SemanticsNode): SemanticsNode? =
            node.takeIf { n ->
                n.config.getOrNull(SemanticsActions.OnClick) != null &&
                    (n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } ||
                        n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(label))
            } ?: node.children.firstNotNullOfOrNull { find(it) }
        // Searches the merged tree of every Compose root under view, in order.
        val node = roots(view).firstNotNullOfOrNull { find(it.semanticsOwner.rootSemanticsNode) } ?: return false
        // Returns the click action's own result, or false when the action is null.
        return node.config[SemanticsActions.OnClick].action?.invoke() ?: false
    }

    /** A finger dragged from [node]'s end to the start of the screen within a tenth of a second. */
    private fun swipeLeft(root: View, node: SemanticsNode) {
        // The Compose root whose unmerged tree has children, which is the one hosting the content.
        val owner = roots(root).first { it.semanticsOwner.unmergedRootSemanticsNode.children.isNotEmpty() } as View
        val bounds = node.boundsInRoot
        // The row's vertical centre, kept for every event.
        val y = bounds.center.y
        val start = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, at: Long) {
            // Every event shares the down time start and is stamped at start plus at.
            val event = MotionEvent.obtain(start, start + at, action, x, y, 0)
            owner.dispatchTouchEvent(event)
            event.recycle()
        }
        // Down 10 px inside the row's right edge at 0 ms.
        send(MotionEvent.ACTION_DOWN, bounds.right - 10, 0)
        // Ten moves, 10 ms apart, each stepping (width - 20) / 10 to the left. For a 1000 px row
        // that is 98 px a step, ending at left + 10.
        for (step in 1..10) send(MotionEvent.ACTION_MOVE, bounds.right - 10 - step * (bounds.width - 20) / 10, step * 10L)
        // Up at 10 px inside the row's left edge, 110 ms after the down.
        send(MotionEvent.ACTION_UP, bounds.left + 10, 110)
    }

    /**
     * Every node of each unmerged tree, pre-order, so that text fields and tagged rows appear as
     * their own nodes.
     */
    private fun nodes(view: View): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            out.add(node)
            node.children.forEach { walk(it) }
        }
        roots(view).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    /**
     * Collects every ViewRootForTest (a Compose host) in view's tree, nested ones included.
     */
    private fun roots(view: View): List<ViewRootForTest> {
        val roots = mutableListOf<ViewRootForTest>()
        fun collect(v: View) {
            if (v is ViewRootForTest) roots.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(view)
        return roots
    }

    /** Runs the main looper, drawing every window as a frame would, until [condition] holds (fails once the app rests without it). */
    private fun waitFor(condition: () -> Boolean) = waitUntil {
        // Windows of width 0 are skipped: Bitmap.createBitmap throws for a zero size.
        windows().forEach { if (it.width > 0) it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
        condition()
    }
}
