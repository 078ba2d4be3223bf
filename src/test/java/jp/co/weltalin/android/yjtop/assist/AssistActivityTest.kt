/*
 * Drives the assist tab end to end under Robolectric. Each test serves canned JSON from the mock
 * API server through AssistViewModelTest.serving and opens the tab the way the home tab bar does.
 * It then waits for the Compose content to show the expected texts and taps nodes to check which
 * activity and URL are started next. semanticsRoots finds the Compose hosts in the view tree, tap
 * and scrollList act on their semantics nodes, and waitFor pumps the main looper while drawing the
 * window so Compose lays out. setUp prepares the agreement, server URL and startup flags before
 * any activity is built, and tearDown stops Koin after each test.
 */
package jp.co.weltalin.android.yjtop.assist

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.setting.SettingActivity
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.AstrologyCode
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.start.ComposeNodes
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.stream2.runUntilRest
import jp.co.weltalin.android.yjtop.trainscheduletimer.TrainScheduleTimerActivity
import jp.co.weltalin.yconnect.SignInTestSupport
import jp.co.weltalin.yconnect.data.LoginDataManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The assist tab: opened by the home tab bar's assist tap, it shows the assist content the server serves. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AssistActivityTest {

    /**
     * The rule's mock server answers every API request of the tab; setUp hands its root URL to the
     * app, and each test sets its own dispatcher.
     */
    @get:Rule
    val api = ApiServerRule()

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        AgreementUtils.agree(context)
        // Points the app at the mock server before any activity is built.
        AssistViewModelTest.startWithServer(context, api.server.url("/").toString())
        // Marks the startup check as done, because each test opens the home screen from this
        // state.
        DomainRegistry.getInstance().preferenceRepositories.startup().setStartupChecked(true)
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false) // no unused-app restriction dialog, here or in a later test
    }

    @After
    fun tearDown() {
        // Stops the global Koin context so no test inherits the one started for another.
        stopKoin()
    }

    /**
     * Walks the list from top to bottom, checking each section's served text and what a tap on it
     * starts.
     */
    @Test
    fun assistTapOpensTheAssistTabWithTheServedContent() {
        // The push list's icon URLs point at the mock server's /icon.png, so image requests also
        // go to the test server.
        api.server.dispatcher = AssistViewModelTest.serving(
            mapOf("/v1/assist" to AssistViewModelTest.ASSIST, "/v1/quickInfo" to AssistViewModelTest.QUICK_INFO, "/v1/push/list" to pushList(api.server.url("/icon.png").toString())),
        )
        val assist = openAssistTab()
        val root = assist.window.decorView
        // The assist activity's own tab bar shows the assist tab as checked.
        assertTrue(assist.findViewById<android.widget.RadioButton>(R.id.tab_assist).isChecked)

        // Down the list: the trouble notice opens its page, the quick info's settings link the
        // settings, an event its page in the browser screen, and a notice of the served push
        // history its page.
        assertTrue(seek(root) { ComposeNodes.texts(root).contains("Delay on the line") })
        assertTrue(tap(root, "Delay on the line"))
        // nextStartedActivity takes the oldest unread started intent off the shadow's queue, so
        // reading it right after each tap pairs the tap with the intent it started.
        assertEquals("https://transit.example/delay", shadowOf(assist).nextStartedActivity.dataString)
        assertTrue(seek(root) { ComposeNodes.texts(root).containsAll(listOf("クイックinfo", "Laundry: good", "設定")) })
        assertTrue(tap(root, "設定"))
        assertEquals(SettingActivity::class.java.name, shadowOf(assist).nextStartedActivity.component!!.className)
        assertTrue(seek(root) { ComposeNodes.texts(root).containsAll(listOf("マイスケジュール", "Game")) })
        assertTrue(tap(root, "Game"))
        val event = shadowOf(assist).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, event.component!!.className)
        assertEquals("https://event.example/e1", event.dataString)
        // found is reused, and each search clears it first, so views from a failed round never
        // carry into the next.
        val found = ArrayList<View>()
        // The push history rows are classic Views, so they are found by text in the view tree, not
        // through the Compose semantics that tap searches.
        assertTrue(seek(root) { root.findViewsWithText(found.apply { clear() }, "Heavy rain warning", View.FIND_VIEWS_WITH_TEXT); found.isNotEmpty() })
        assertTrue(ComposeNodes.texts(root).contains("お知らせ・通知履歴"))
        var row: View = found.single()
        // The matching view is the row's text; climbing parents up to the first view with a click
        // listener reaches the view the row's tap is bound to.
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        assertEquals("https://weather.example/warn", shadowOf(assist).nextStartedActivity.dataString)
        // An article's notice opens the article.
        assertTrue(seek(root) { root.findViewsWithText(found.apply { clear() }, "Storm article", View.FIND_VIEWS_WITH_TEXT); found.isNotEmpty() })
        row = found.single()
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        val article = shadowOf(assist).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, article.component!!.className)
        // The article notice's contentId "c5" is passed on as the content_id extra.
        assertEquals("c5", article.getStringExtra("content_id"))
        // A delivery's notice shows its progress under the stepper's title.
        assertTrue(seek(root) { root.findViewsWithText(found.apply { clear() }, "Shipped › Delivered", View.FIND_VIEWS_WITH_TEXT); found.isNotEmpty() })
        row = found.single()
        while (!row.hasOnClickListeners()) row = row.parent as View
        // The row shows the stepper's title, "Parcel on its way", in place of the item's own title
        // "Parcel".
        assertEquals("Parcel on its way", row.findViewById<android.widget.TextView>(R.id.title).text.toString())
        row.performClick()
        assertEquals("https://delivery.example/p3", shadowOf(assist).nextStartedActivity.dataString)
    }

    @Test
    fun trainTimerCountsDownToTheNextTrain() {
        // departureTime is in epoch seconds, so the first train leaves 30 s from now and the
        // second 3725 s from now, which is 1:02:05 ahead.
        val now = System.currentTimeMillis() / 1000
        val quickInfo = """{"title":"Today","area":{"name":"Chiyoda","code":"13101"},"keys":["transitTimeTable"],"sections":{"transitTimeTable":{
            "first":{"station":"Tokyo","line":"Chuo","color":"#FF6600","link":{"appScheme":"transit://timetable","linkUrl":"https://transit.example/tt"},
              "timeTables":[{"direction":"Shinjuku","departureTime":${now + 30},"type":"Local","homeNumber":"1"},
                            {"direction":"Takao","departureTime":${now + 3725},"type":"Rapid","homeNumber":"2"}]},
            "notSetting":{"mainText":"Set up a timer","subText":"s","imageUrl":"","darkModeImageUrl":"","linkText":"Set up"}}}}"""
        api.server.dispatcher = AssistViewModelTest.serving(mapOf("/v1/assist" to AssistViewModelTest.ASSIST, "/v1/quickInfo" to quickInfo))
        val root = openAssistTab().window.decorView

        // The next train's countdown, then the one after it once the first has left.
        waitFor(root) { ComposeNodes.texts(root).contains("Shinjuku行") }
        // Before the first train leaves, the panel already names Takao as the following train, in
        // a text starting with 次は.
        assertTrue(ComposeNodes.texts(root).toString(), ComposeNodes.texts(root).any { it.startsWith("次は ") && it.endsWith("Takao行") })
        // The countdown shows the next train's time left from its first tick after the switch. Its ticks wait
        // a second of the looper's clock while the time left is read from the wall clock: the first train leaves
        // 30 s of the wall clock after the start.
        val countdown = Regex("1:0[12]:[0-5][0-9]")
        // waitFor can return when the app rests before the wall clock passes now + 30, so it is
        // repeated until that second has passed.
        while (System.currentTimeMillis() / 1000 <= now + 30) waitFor(root) { System.currentTimeMillis() / 1000 > now + 30 }
        waitFor(root) { ComposeNodes.texts(root).let { texts -> texts.contains("Takao行") && texts.any { it.matches(countdown) } } }
        val texts = ComposeNodes.texts(root)
        // With the first train gone, Takao is the last served train, and the panel states that no
        // later trains follow.
        assertTrue(texts.toString(), texts.contains("以降の電車はありません"))
        assertTrue(texts.toString(), texts.any { it.matches(countdown) })
    }

    @Test
    fun trainTimerNotSetUpOpensItsSetUp() {
        // Only the notSetting block is served, with no first timetable.
        val quickInfo = """{"title":"Today","area":{"name":"Chiyoda","code":"13101"},"keys":["transitTimeTable"],"sections":{"transitTimeTable":{
            "notSetting":{"mainText":"Set up a timer","subText":"s","imageUrl":"","darkModeImageUrl":"","linkText":"Set up"}}}}"""
        api.server.dispatcher = AssistViewModelTest.serving(mapOf("/v1/assist" to AssistViewModelTest.ASSIST, "/v1/quickInfo" to quickInfo))
        val assist = openAssistTab()
        val root = assist.window.decorView
        assertTrue(seek(root) { ComposeNodes.texts(root).contains("Set up a timer") })
        assertTrue(tap(root, "Set up a timer"))
        val setUp = shadowOf(assist).nextStartedActivity
        assertEquals(TrainScheduleTimerActivity::class.java.name, setUp.component!!.className)
        // The timer screen is told it was opened from assist through the
        // TrainScheduleTimerActivityFrom extra.
        assertEquals("assist", setUp.getStringExtra("TrainScheduleTimerActivityFrom"))
    }

    @Test
    fun financeAndLaundryPanelsShowTheirValues() {
        val quickInfo = """{"title":"Today","area":{"name":"Chiyoda","code":"13101"},"keys":["finance","laundryIndex"],"sections":{
            "finance":{"priceTime":"15:00","prices":[{"name":"Nikkei","price":"38,000","changePrice":"+120","changeRate":"+0.3%","changeColor":1},
              {"name":"TOPIX","price":"2,700","changePrice":"-5","changeRate":"-0.2%","changeColor":-1}]},
            "laundryIndex":{"advice":"Dries well","imageUrl":"i","laundryIndex":70,"localJis":"13101","title":"Laundry: good"}}}"""
        api.server.dispatcher = AssistViewModelTest.serving(mapOf("/v1/assist" to AssistViewModelTest.ASSIST, "/v1/quickInfo" to quickInfo))
        val root = openAssistTab().window.decorView
        // The change price and rate are joined as "+120 (+0.3%)", and the price time 15:00 is
        // shown along with a fixed 更新 label.
        val values = listOf("Nikkei", "38,000", "+120 (+0.3%)", "TOPIX", "-5 (-0.2%)", "15:00", "更新", "Laundry: good", "Dries well")
        assertTrue(ComposeNodes.texts(root).toString(), seek(root) { ComposeNodes.texts(root).containsAll(values) })

        // An index of 70 is three stars and a half.
        fun tagged(tag: String): Int {
            // Counts over the unmerged semantics tree, so tags on icons inside a merged row are
            // still seen; the total is summed over every Compose root.
            fun count(node: SemanticsNode): Int =
                (if (node.config.getOrNull(SemanticsProperties.TestTag) == tag) 1 else 0) + node.children.sumOf { count(it) }
            return semanticsRoots(root).sumOf { count(it.semanticsOwner.unmergedRootSemanticsNode) }
        }
        assertEquals(3, tagged("ActiveStarIcon"))
        assertEquals(1, tagged("HalfStarIcon"))
    }

    @Test
    fun fortunePanelShowsTheUsersSignAndOpensItsPage() {
        // The user's sign is set to VIRGO; the served list has twelve signs, and the panel is
        // expected to show the values of id 6.
        DomainRegistry.getInstance().preferenceRepositories.lifetool().setAstrologyCode(AstrologyCode.VIRGO)
        // Only sign 6 has the name おとめ座, score 4.5, the summary A good day and its own url; the
        // other signs get placeholder values.
        val signs = (1..12).joinToString(",") { id ->
            """{"id":$id,"name":"${if (id == 6) "おとめ座" else "s$id"}","summary":"${if (id == 6) "A good day" else "-"}","score":${if (id == 6) 4.5 else 3.0},"url":"https://fortune.example/$id","ranking":${if (id == 6) 2 else 13 - id}}"""
        }
        val quickInfo = """{"title":"Today","area":{"name":"Chiyoda","code":"13101"},"keys":["horoscopes"],"sections":{"horoscopes":[$signs]}}"""
        api.server.dispatcher = AssistViewModelTest.serving(mapOf("/v1/assist" to AssistViewModelTest.ASSIST, "/v1/quickInfo" to quickInfo))
        val assist = openAssistTab()
        val root = assist.window.decorView
        // Ranking 2 shows as "2位" and score 4.5 as "4.5".
        val values = listOf("占い", "おとめ座", "2位", "4.5", "A good day")
        assertTrue(ComposeNodes.texts(root).toString(), seek(root) { ComposeNodes.texts(root).containsAll(values) })
        assertTrue(tap(root, "A good day"))
        // Tapping the summary opens the chosen sign's url, the one ending in /6.
        assertEquals("https://fortune.example/6", shadowOf(assist).nextStartedActivity.dataString)
    }

    @Test
    fun payPayPanelShowsTheBalanceAndOpensItsPages() {
        val quickInfo = """{"title":"Today","area":{"name":"Chiyoda","code":"13101"},"keys":["paypayBalance"],"sections":{"paypayBalance":{"isLinked":true,"isConsented":true,
            "panelInfo":{"balance":1234567,"point":999999,"pendingPoint":300,"updatedTime":"17時50分時点","panelLinkUrl":"https://paypay.example/panel","textLinkUrl":"https://paypay.example/pending"}}}}"""
        api.server.dispatcher = AssistViewModelTest.serving(mapOf("/v1/assist" to AssistViewModelTest.ASSIST, "/v1/quickInfo" to quickInfo))
        val assist = openAssistTab()
        val root = assist.window.decorView
        // The balance 1234567 and the points 999999 are shown with thousands separators, and the
        // pending 300 is shown as the separate texts "+" and "300".
        val values = listOf("PayPay残高", "1,234,567", "以上", "999,999", "+", "300", "17時50分時点")
        assertTrue(ComposeNodes.texts(root).toString(), seek(root) { ComposeNodes.texts(root).containsAll(values) })
        // This label is not in the served JSON; tapping it opens textLinkUrl, while tapping the
        // update time opens panelLinkUrl.
        assertTrue(tap(root, "ヤフーからの付与予定ポイント"))
        assertEquals("https://paypay.example/pending", shadowOf(assist).nextStartedActivity.dataString)
        assertTrue(tap(root, "17時50分時点"))
        assertEquals("https://paypay.example/panel", shadowOf(assist).nextStartedActivity.dataString)
    }

    @Test
    fun weatherPanelShowsTheHoursAndOpensTheForecast() {
        // The served hours are epoch seconds, one two hours back and one an hour ahead.
        val now = System.currentTimeMillis() / 1000
        val quickInfo = """{"title":"Today","area":{"name":"Chiyoda","code":"13101"},"keys":["weather"],"sections":{"weather":{"localJis":"13101","temperatureNow":21.5,
            "hours":[{"time":${now - 7200},"probPrecip":10,"iconUrl":"i","temperature":17},{"time":${now + 3600},"probPrecip":60,"iconUrl":"i","temperature":23}]}}}"""
        api.server.dispatcher = AssistViewModelTest.serving(mapOf("/v1/assist" to AssistViewModelTest.ASSIST, "/v1/quickInfo" to quickInfo))
        val assist = openAssistTab()
        val root = assist.window.decorView
        // Formats an epoch second as the local hour of day, which is how each hour is expected to
        // be labelled: a time at 14:xx gives "14".
        fun hour(seconds: Long) = java.util.Calendar.getInstance().apply { timeInMillis = seconds * 1000 }.get(java.util.Calendar.HOUR_OF_DAY).toString()
        val values = listOf("天気", "現在", "21.5", hour(now - 7200), "17", "10", hour(now + 3600), "23", "60")
        assertTrue(ComposeNodes.texts(root).toString(), seek(root) { ComposeNodes.texts(root).containsAll(values) })
        assertTrue(tap(root, "天気"))
        // The forecast page is checked only against a fixed URL prefix, since the served weather
        // JSON carries no link.
        assertTrue(shadowOf(assist).nextStartedActivity.dataString!!.startsWith("https://yjapp.weltalin.co.jp/weather/"))
    }

    @Test
    fun carriersLinkNoticeShowsAndLogsItsCarrier() {
        // Signs in a test user so the tab uses the signed-in paths served below.
        SignInTestSupport().storeLogin("yid1")
        // The log URL property sends the logger's requests to /log/ on the mock server, where the
        // dispatcher below records them.
        System.setProperty(ServiceLogger2.LOG_URL_PROPERTY, api.server.url("/log/").toString())
        // The dispatcher adds to this list on the mock server's threads while the test reads it on
        // the main thread, hence a CopyOnWriteArrayList.
        val logs = CopyOnWriteArrayList<String>()
        // A signed-in user's assist content and push list come from their /auth and /login paths.
        val served = AssistViewModelTest.serving(mapOf("/v1/auth/assist" to AssistViewModelTest.ASSIST, "/v1/quickInfo" to AssistViewModelTest.QUICK_INFO,
            "/v1/push/list/login" to pushList(""), "/v1/auth/deliveryLinkedStatus" to """{"yamato":{"isNear":false,"isExpired":true,"expiration":1}}"""))
        // Records each /log/ path and answers it with an empty response; every other request goes
        // to the served map.
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.startsWith("/log/")) MockResponse().also { logs += request.path!! } else served.dispatch(request)
        }
        try {
            val root = openAssistTab().window.decorView
            // The re-consent notice follows from the delivery linked status served with isExpired
            // true.
            assertTrue(ComposeNodes.texts(root).toString(), seek(root) { ComposeNodes.texts(root).contains("配送のお知らせを引き続き受け取るには、こちらから再同意を行なってください") })
            // The view log carries the delivery status as both ymt_stat and ymt_type, each with
            // the value after_exp here.
            assertTrue(logs.toString(), seek(root) { logs.any { it.startsWith("/log/view") && "ymt_stat=after_exp" in it && "ymt_type=after_exp" in it } })
        } finally {
            // Clears the log URL and the stored login even when an assertion fails, so later tests
            // start without them.
            System.clearProperty(ServiceLogger2.LOG_URL_PROPERTY)
            LoginDataManager.getInstance().clearData(ApplicationProvider.getApplicationContext())
        }
    }

    /** The assist tab as the home screen's tab bar opens it. */
    private fun openAssistTab(): AssistActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Runs the work HomeActivity posted during setup, so the tab bar is ready before it is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle()
        // Under Robolectric the tap only records the started intent; the assist activity is built
        // from that intent next.
        home.findViewById<View>(R.id.tab_root_view_assist).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(AssistActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(AssistActivity::class.java, intent).setup().get()
    }

    /** Taps the clickable Compose node whose merged content shows [label]; false if none. */
    private fun tap(view: View, label: String): Boolean {
        // Depth-first search for the first node that has a click action and a Text entry equal to
        // label. The tree from rootSemanticsNode is merged, which gives a clickable row the texts
        // of its children.
        fun find(node: SemanticsNode): SemanticsNode? =
            node.takeIf { n -> n.config.getOrNull(SemanticsActions.OnClick) != null && n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } }
                ?: node.children.firstNotNullOfOrNull { find(it) }
        val node = semanticsRoots(view).firstNotNullOfOrNull { find(it.semanticsOwner.rootSemanticsNode) } ?: return false
        // Returns what the click action returns, or false when the action has no lambda.
        return node.config[SemanticsActions.OnClick].action?.invoke() ?: false
    }

    companion object {
        /**
         * Three notices in one weather category: a warning with a plain url, an article with
         * contentId c5, and a delivery whose stepper has the two steps Shipped and Delivered,
         * shown in the row as one progress text.
         */
        fun pushList(iconUrl: String) = """{"badgeUpdateTime":1700000000,"badgeCacheDuration":60,"notifications":[{"date":"20261216","dateString":"12/16",
            "categoryList":[{"categoryId":"weather","categoryName":"Weather","items":[{"puid":"p1","title":"Heavy rain warning","imageUrl":"$iconUrl",
            "url":"https://weather.example/warn","timestamp":1700000000000,"timeString":"9:00","ult":{"ntcdate":"20261216","putype":"wx","puid":"p1"},
            "isOptimizedContent":0},
            {"puid":"p2","title":"Storm article","imageUrl":"$iconUrl","url":"https://news.example/c5","contentId":"c5","serviceId":"news","timestamp":1700000000000,"timeString":"8:00",
            "ult":{"ntcdate":"20261216","putype":"news","puid":"p2"},"isOptimizedContent":0},
            {"puid":"p3","title":"Parcel","imageUrl":"$iconUrl","url":"https://delivery.example/p3","timestamp":1700000000000,"timeString":"7:00",
            "ult":{"ntcdate":"20261216","putype":"dlv","puid":"p3"},"isOptimizedContent":0,"stepper":{"title":"Parcel on its way","viewType":"step",
            "steps":[{"type":"a","progress":1,"text":"Shipped","textType":"t"},{"type":"b","progress":0,"text":"Delivered","textType":"t"}]}}]}]}]}"""
    }

    /** Like [waitFor], scrolling the assist screen's list down a little every other round until [found] holds. */
    private fun seek(root: View, found: () -> Boolean): Boolean {
        // Counts only failed rounds, and scrolls on every second one, so the list can lay out
        // between scrolls.
        var step = 0
        return waitFor(root) { found().also { if (!it && ++step % 2 == 0) scrollList(root) } }
    }

    /** Scrolls the vertical list of the Compose content under [root] by 150 px. */
    private fun scrollList(root: View) {
        fun find(node: SemanticsNode): SemanticsNode? =
            node.takeIf { it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null && it.config.getOrNull(SemanticsActions.ScrollBy) != null }
                ?: node.children.firstNotNullOfOrNull { find(it) }
        // Does nothing when no scrollable list is found.
        val list = semanticsRoots(root).firstNotNullOfOrNull { find(it.semanticsOwner.rootSemanticsNode) } ?: return
        // Scrolls 150 px down and none sideways.
        list.config[SemanticsActions.ScrollBy].action?.invoke(0f, 150f)
    }

    /**
     * Collects every Compose host view under view, depth-first, so searches cover all Compose
     * roots in the window, not just the first.
     */
    private fun semanticsRoots(view: View): List<ViewRootForTest> {
        val roots = mutableListOf<ViewRootForTest>()
        fun collect(v: View) {
            if (v is ViewRootForTest) roots.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(view)
        return roots
    }

    /** Runs the main looper, drawing [root] as a frame would (Compose lays out when drawn), until [condition] holds or the app rests. */
    private fun waitFor(root: View, condition: () -> Boolean) =
        runUntilRest { root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))); condition() }
}
