/*
 * Runs the home activity under Robolectric against a mock API server and checks the update
 * dialogs, emergency notices, balloons and promotion dialogs it shows as its parts load. The
 * dispatcher answers each path from mutable fields a test sets before opening Home, lets answers
 * override the built-in bodies and records every path in served. Some tests read private state by
 * reflection: the presenter's FlagManager tells when all parts have loaded, after which the items
 * shown after the theme, such as the review, appeal and tab balloons, are awaited. setUp resets
 * the event bus and stored flags before Home is built; tearDown clears the system properties that
 * point loaders at the mock server, resets EmgStatus and stops Koin.
 */
package jp.co.weltalin.android.yjtop.home

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.IntentCompat
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import io.reactivex.schedulers.Schedulers
import java.io.File
import jp.co.weltalin.android.appnativeemg.appnativeemg.EmgWebViewActivity
import jp.co.weltalin.android.appnativeemg.appnativeemg.EmgsLoader
import jp.co.weltalin.android.privacypolicyagreement.sdk.infra.RemoteDataSource
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.kisekae.KisekaeThemeDownloadService
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginFrom
import jp.co.weltalin.android.yjtop.domain.kisekae.DownloadImageUseCase
import jp.co.weltalin.android.yjtop.domain.model.Skin
import jp.co.weltalin.android.yjtop.domain.model.flag.FlagManager
import jp.co.weltalin.android.yjtop.domain.util.AppUrls
import jp.co.weltalin.android.yjtop.kisekae.DefaultKisekaeThemeDownloadPresenter
import jp.co.weltalin.android.yjtop.kisekae.DresserWrapper
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.kisekae.KisekaeThemeDownloadCallback
import jp.co.weltalin.android.yjtop.kisekae.SkinWrapper
import jp.co.weltalin.android.yjtop.review.ReviewIntroductionDialogFragment
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.stream2.runUntilRest
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.yconnect.SignInTestSupport
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import jp.co.weltalin.android.yjtop.stream2.nextRequest

/** The home's promotions (ExtraContentsPresenter): served flag, promotions and version check, shown once all parts have loaded. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class HomeExtraContentsTest {

    /**
     * A JUnit rule giving each test the mock server in api.server; setUp sets its dispatcher.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * Body parts the dispatcher reads on each request, so a test must set them before Home loads;
     * versions is spliced into the versions array, and the others are whole bodies that default to
     * an empty JSON object.
     */
    private var versions = ""
    private var flag = "{}"
    private var promotions = "{}"
    private var emg = "{}"
    private var personal = "{}"
    /**
     * Each requested path is added here from the server's dispatch threads, so the set is
     * synchronized.
     */
    private val served = java.util.Collections.synchronizedSet(mutableSetOf<String>())
    /**
     * Per-path bodies that take precedence over the built-in answers, for listed and unlisted
     * paths alike; filled by a test before Home opens.
     */
    private val answers = mutableMapOf<String, String>()

    @Before
    fun setUp() {
        // The screens of earlier tests stay subscribed to the app's event bus and would answer this Home's load
        // events (their tool strips reload and reset its promotion check): this test starts on a bus of its own.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        AgreementUtils.agree(ApplicationProvider.getApplicationContext())
        // Stored before Home is built so it starts past the agreement and the startup check.
        DomainRegistry.init(ApplicationProvider.getApplicationContext()).preferenceRepositories.startup().setStartupChecked(true)
        // The system answers the unused-app restriction check on its own thread, after a test may have ended: only the
        // test of that dialog asks it, so no other test's dialog shows up in the next test's start.
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false)
        api.server.dispatcher = object : Dispatcher() {
            // The path is recorded, then answered from answers if present, else from the when
            // below, with an empty object for any other path; the trend ranking always carries
            // balloon b1 with its text and badge id, which the trend balloon test expects.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(request.requestUrl!!.encodedPath.also { served += it }.let { path -> answers[path] ?: when (path) {
                "/v1/version" -> """{"versions":[$versions]}"""
                "/v1/flag" -> flag
                "/v1/promotions" -> promotions
                "/v1/trend/searchWordRanking" -> """{"trendLive":{"word":"w","wordAId":1,"chartWord":"w","searchUrl":"https://search.example/",
                    "balloon":{"id":"b1","text":"いま話題のワード","viewCount":3},"badgeId":7},
                    "trendRanking":{"lastUpdateTime":1700000000,"nextUpdateTime":1700000600,"rankings":[]}}"""
                "/v1/review" -> """{"ResultSet":{"Result":{"Prob":100,"TimeFrom":0,"TimeUntil":24,"LaunchCount":1}}}"""
                "/v1/localemg" -> """{"LocalEmg":[]}"""
                "/emg" -> emg
                "/v4/personal/contents" -> personal
                else -> "{}"
            } })
        }
    }

    @After
    fun tearDown() {
        // System properties live for the whole JVM, so the loader addresses set by a test are
        // removed before the next one.
        System.clearProperty(EmgsLoader.URL_PROPERTY)
        System.clearProperty(RemoteDataSource.CONFIG_URL_PROPERTY)
        System.clearProperty(RemoteDataSource.PPA_URL_PROPERTY)
        // Set back so the next test starts with no emergency notice showing.
        EmgStatus.setShowing(false)
        stopKoin()
    }

    /**
     * One dialog entry targeting app versions 3.184.*, with a positive button titled by button
     * that opens the store page and a cancel button; type is force or notice, and latestAppVersion
     * 3.200.0 is the value the notice test expects stored.
     */
    private fun version(type: String, button: String) = """{"minOSVersion":"1","maxOSVersion":"99","latestAppVersion":"3.200.0","dialogs":[
        {"type":"$type","targetAppVersion":"3.184.*","targetAppNGVersion":"","title":"最新版のお知らせ","message":"新しいバージョンがあります",
         "buttons":[{"type":"ok","title":"$button","action":"market://details?id=jp.co.weltalin.android.yjtop","order":"1"},
                    {"type":"cancel","title":"あとで","action":"","order":"2"}]}]}"""

    /** Opens Home, its window focused as the system's top screen: each of its parts reports its load (the emergency notices without a server: none). */
    private fun openHomeWithAllLoaded(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().windowFocusChanged(true).get()

    /**
     * Reads Home's private extraContentsPresenter field, then that presenter's flagManager, by
     * reflection, so a renamed field fails here.
     */
    private fun flagManager(home: HomeActivity): FlagManager {
        val presenter = HomeActivity::class.java.getDeclaredField("extraContentsPresenter").apply { isAccessible = true }.get(home)
        return ExtraContentsPresenter::class.java.getDeclaredField("flagManager").apply { isAccessible = true }.get(presenter) as FlagManager
    }

    /**
     * The dialog of the fragment tagged update_dialog, or null while that fragment or its dialog
     * does not exist.
     */
    private fun updateDialog(home: HomeActivity): AlertDialog? =
        (home.supportFragmentManager.findFragmentByTag("update_dialog") as DialogFragment?)?.dialog as AlertDialog?

    @Test
    fun forceUpdateDialogFromTheVersionCheckOpensTheStoreAndClosesHome() {
        versions = version("force", "アップデート")
        val home = openHomeWithAllLoaded()
        assertNotNull(api.server.nextRequest())
        // The dialog follows the version check's response, so it is polled for.
        waitUntil { updateDialog(home) != null }
        val dialog = updateDialog(home)!!
        assertEquals("新しいバージョンがあります", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("アップデート", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)

        // The force dialog's positive button starts a VIEW intent to the store page and finishes
        // Home.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val store = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=jp.co.weltalin.android.yjtop", store.dataString)
        assertTrue(home.isFinishing)
    }

    @Test
    fun noticeAnsweredLaterRecordsItsVersionAndStaysOnHome() {
        versions = version("notice", "ストアへ")
        val home = openHomeWithAllLoaded()
        waitUntil { updateDialog(home) != null }
        // The cancel button starts nothing, stores latestAppVersion as the noticed version and
        // leaves Home open.
        updateDialog(home)!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(home).nextStartedActivity)
        assertEquals("3.200.0", DomainRegistry.getInstance().preferenceRepositories.versionCheck().getNoticedVersion())
        assertTrue(!home.isFinishing)
    }

    @Test
    fun unusedAppRestrictionDialogOpensTheSystemSettingOnce() {
        // Only here is the dialog left pending, so only here does Home show the hibernation
        // dialog.
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(true)
        val home = openHomeWithAllLoaded()
        waitUntil { home.supportFragmentManager.findFragmentByTag("restrict_hibernation_dialog") != null }
        val dialog = (home.supportFragmentManager.findFragmentByTag("restrict_hibernation_dialog") as DialogFragment).dialog!!
        dialog.findViewById<View>(R.id.restrict_hibernation_positive_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The started action is compared with the one IntentCompat builds for this package.
        assertEquals(IntentCompat.createManageUnusedAppRestrictionsIntent(home, home.packageName).action,
            shadowOf(home).nextStartedActivity.action)
        // The stored flag reads false after the tap, so the dialog is not asked for again.
        assertFalse(DomainRegistry.getInstance().preferenceRepositories.boot().isRestrictHibernationEnabled)
    }

    /** No dialog of high priority; Home opened, its theme part reports the theme loaded once the promotions reach it. */
    private fun openHomeAfterTheTheme(): HomeActivity {
        val prefs = DomainRegistry.getInstance().preferenceRepositories
        // The hibernation dialog and the widget promotion are cleared first so neither takes the
        // turn ahead of the item under test.
        prefs.boot().setDialogPending(false)
        prefs.search().setPinWidgetPromotionShown()
        val home = openHomeWithAllLoaded()
        // Waits for every part to report its load and for the trend badge the served ranking
        // brings.
        waitUntil { flagManager(home).isAllLoaded() && TabBarBadgeService(DomainRegistry.getInstance()).hasTrendBadge() }
        return home
    }

    @Test
    fun servedEmergencyNoticeShowsAboveTheFeedOpensItsPageAndHoldsTheDialogsBack() {
        // Only this test points the emergency loader at the mock server's /emg path.
        System.setProperty(EmgsLoader.URL_PROPERTY, api.server.url("/emg").toString())
        emg = """{"emg1":{"id":"e1","text":"大雨特別警報","url":"https://emg.example/e1"}}"""
        // A force update is served as well, so the test can check that the notice holds the update
        // dialog back.
        versions = version("force", "アップデート")
        val home = openHomeWithAllLoaded()
        waitUntil { flagManager(home).isAllLoaded() }
        // Runs pending main-looper work so the notice view is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val notice = home.findViewById<TextView>(R.id.emg_text)
        assertEquals("大雨特別警報", notice.text.toString())
        // The notice is both on screen and recorded in EmgStatus.
        assertTrue(notice.isShown && EmgStatus.isEmergency())
        assertEquals(null, updateDialog(home))

        notice.performClick()
        assertEquals("https://emg.example/e1", shadowOf(home).nextStartedActivity.getStringExtra(EmgWebViewActivity.BUNDLE_URL))
    }

    @Test
    fun emergencyNoticeWithANullUrlHasNoLink() {
        emg = """{"emg1":{"id":"e1","text":"大雨特別警報","url":null}}"""
        // Loads directly with EmgsLoader, without Home: a JSON null url gives a null url, and
        // emg1() is nullable too, hence ?.
        assertEquals(null, EmgsLoader().load(api.server.url("/emg").toString()).emg1()?.url)
    }

    @Test
    fun themeBalloonOfTheServersSkinShowsOnHomeAndItsTapOpensItsPageOnce() {
        // Skin t1 carrying balloon kb1; the balloon's Url is the page the card tap must open and
        // kb1 the id stored as closed.
        personal = """{"Skin":{"Id":"t1","IsExpire":false,"Name":"さくら","Url":"https://theme.example/gallery/?download=t1.zip&themeId=t1",
            "Version":1,"SelectType":0,"Balloon":{"Title":"春のきせかえ","Url":"https://theme.example/t1","HideCount":3,"Id":"kb1",
            "ImageUrl":null,"BackgroundColor":"#FFEEEE","TextColor":"#333333","Type":"1"}}}"""
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The tool strip's personal contents bring the skin; on the next return the promotions reach the theme with it.
        waitUntil { KisekaeSettings.getInstance().isAvailable() }
        controller.pause().resume()
        val home = controller.get()
        // The title may be absent before the pane is filled, hence ?. compared with true.
        waitUntil { home.findViewById<View>(R.id.home_pane_kisekae).findViewById<TextView>(R.id.title)?.isShown == true }
        val title = home.findViewById<View>(R.id.home_pane_kisekae).findViewById<TextView>(R.id.title)
        assertEquals("春のきせかえ", title.text.toString())

        // The card tap opens the balloon's page, hides the title and stores kb1 as closed.
        home.findViewById<View>(R.id.card).performClick()
        assertEquals("https://theme.example/t1", shadowOf(home).nextStartedActivity.dataString)
        assertFalse(title.isShown)
        assertTrue(DomainRegistry.getInstance().preferenceRepositories.kisekaeBalloon().isClosed("kb1"))
    }

    @Test
    fun tutorialBalloonOfTheDayShowsOnceAndItsTapOpensItsLink() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // First install set to now makes this the first day, so the StepDay 1 balloon is chosen
        // and the StepDay 2 one is not.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).firstInstallTime = System.currentTimeMillis()
        promotions = """{"TutorialBalloons":[{"StepDay":2,"Message":"明日のヒント"},
            {"StepDay":1,"Message":"はじめてのヒント","LinkUrl":"https://tips.example/1","Dst":"d1"}]}"""
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        val pane = home.findViewById<View>(R.id.home_pane_tutorial_balloon)
        waitUntil { pane.findViewById<TextView>(R.id.title)?.isShown == true }
        assertEquals("はじめてのヒント", pane.findViewById<TextView>(R.id.title).text.toString())
        // Reads the stored show counts on each call; one balloon shown once gives [1].
        val counts = { DomainRegistry.getInstance().preferenceRepositories.tutorialBalloon().showCounts.values.toList() }
        assertEquals(listOf(1), counts())

        // Back on Home the promotions load again: the balloon on screen is not shown (nor counted) a second time.
        controller.pause().resume()
        runUntilRest()
        assertEquals(listOf(1), counts())

        // The card tap opens the balloon's LinkUrl and hides the card; the stored count then reads
        // 3.
        pane.findViewById<View>(R.id.card).performClick()
        assertEquals("https://tips.example/1", shadowOf(home).nextStartedActivity.dataString)
        assertFalse(pane.findViewById<View>(R.id.card).isShown)
        assertEquals(listOf(3), counts())
    }

    @Test
    fun themeAppliedByTheDownloadIsTakenOnReturnToHome() {
        val kisekae = DomainRegistry.getInstance().preferenceRepositories.kisekae()
        // A theme id with the changed flag set; Home takes the theme when it starts and clears the
        // flag, which is polled.
        kisekae.setKisekaeId("t1")
        kisekae.setThemeChanged(true)
        openHomeWithAllLoaded()
        waitUntil { !kisekae.isThemeChanged() }
    }

    @Test
    fun themeDownloadInTheBackgroundThatFailsIsReportedFinished() {
        // Synchronized because the callbacks may run off the test thread; each callback adds its
        // own name.
        val calls = java.util.Collections.synchronizedList(mutableListOf<String>())
        val callback = object : KisekaeThemeDownloadCallback {
            override fun isThemeAvailable() = true
            override fun onThemeApplied() { calls += "applied" }
            override fun onThemeReady() { calls += "ready" }
            override fun onDownloadFinished() { calls += "finished" }
            override fun onThemeChanged() { calls += "changed" }
        }
        val registry = DomainRegistry.getInstance()
        val dir = File(ApplicationProvider.getApplicationContext<Context>().filesDir, "kisekae")
        // Service and image use case share the kisekae folder under the app's files directory.
        val service = KisekaeThemeDownloadService(registry, dir, DownloadImageUseCase(registry, dir))
        // no server at this address: the download fails
        val skin = SkinWrapper(Skin("t1", false, "Red", "", 1, 1, null), "Red", 1, "http://127.0.0.1:1/themes/t1.zip")

        // Trampoline schedulers run the subscribe and observe work on the current thread rather
        // than on a pool.
        DefaultKisekaeThemeDownloadPresenter(service, Schedulers.trampoline(), Schedulers.trampoline(), callback)
            .downloadThemeInBackground(DresserWrapper(KisekaeSettings.getInstance()), skin)

        // Runs until the first callback has been recorded.
        runUntilRest { calls.isNotEmpty() }
        // A failed download reports only finished: no applied, ready or changed.
        assertEquals(listOf("finished"), calls)
    }

    @Test
    fun reviewDialogFollowsTheThemeWhenTheFlagAsksForIt() {
        // Only ReviewPromotionEnabled is true, so the review dialog is the item awaited after the
        // theme.
        flag = """{"DeviceControl":{"IsEmergency":false,"LoginAppealEnabled":false,"ReviewPromotionEnabled":true,"InactiveBadgeInterval":0,"StopForceSkin":false}}"""
        val home = openHomeAfterTheTheme()
        waitUntil { ReviewIntroductionDialogFragment.isShowing(home.supportFragmentManager) }
    }

    @Test
    fun tabPromotionBalloonFollowsTheThemeOnItsTabAndOpensTheTabEditorOnItsGuideTabOnce() {
        // TargetTab names the sports tab after tab=, which becomes the editor's guide tab id; Id
        // p1 is stored with a tab prefix once discarded.
        promotions = """{"TabPromoBalloons":[{"Type":"tab","TargetTab":"tabSetting?tab=sports","Message":"スポーツタブを追加しよう",
            "ColorType":1,"Id":"p1","ViewCount":3}]}"""
        val home = openHomeAfterTheTheme()
        waitUntil { home.findViewById<View>(R.id.balloon)?.visibility == View.VISIBLE }
        assertEquals("スポーツタブを追加しよう", home.findViewById<TextView>(R.id.balloon_text).text.toString())
        // its corner on the tab editor's entry, the last of the stream tabs (once the tabs are laid out again)
        val corner = home.findViewById<View>(R.id.balloon_corner)
        val tabs = home.findViewById<jp.co.weltalin.android.yjtop.common.ui.SlidingTabLayout>(R.id.home_pane_tabs)
        // The corner's middle lines up with the last tab position: translationX equals that
        // position minus half the corner width.
        waitUntil { (tabs.tabPositions.last() - corner.width / 2).toFloat() == corner.translationX }

        home.findViewById<View>(R.id.balloon).performClick()
        val tabEdit = shadowOf(home).nextStartedActivity
        assertEquals("jp.co.weltalin.android.yjtop.tabedit.TabEditActivity", tabEdit.component!!.className)
        // The guide tab id is the part of TargetTab after tab=.
        assertEquals("sports", tabEdit.getStringExtra("guideTabId"))
        assertEquals(View.GONE, home.findViewById<View>(R.id.balloon).visibility)
        // The discarded key is tab plus the balloon id, so p1 is stored as tabp1.
        assertTrue(DomainRegistry.getInstance().preferenceRepositories.stream().isBalloonDiscarded("tabp1"))
    }

    @Test
    fun appealPromotionOfTheFlagFollowsTheThemeOnceAndOpensItsPage() {
        // PromotionModalName names the appeal and PromotionModalUrl is the page its image opens.
        flag = """{"DeviceControl":{"IsEmergency":false,"LoginAppealEnabled":false,"ReviewPromotionEnabled":false,"InactiveBadgeInterval":0,
            "StopForceSkin":false,"PromotionModalName":"promo_spring","PromotionModalUrl":"https://promo.example/spring"}}"""
        val home = openHomeAfterTheTheme()
        waitUntil { home.supportFragmentManager.findFragmentByTag("AppealPromotionDialogFragment") != null }
        val dialog = (home.supportFragmentManager.findFragmentByTag("AppealPromotionDialogFragment") as DialogFragment).dialog!!
        dialog.findViewById<View>(R.id.appeal_promotion_main_image).performClick()
        assertEquals("https://promo.example/spring", shadowOf(home).nextStartedActivity.dataString)
        // The appeal is recorded as shown under its modal name, promo_spring.
        assertTrue(DomainRegistry.getInstance().preferenceRepositories.home().isPromotionShown("promo_spring"))
    }

    @Test
    fun searchWidgetPromotionFollowsTheThemeWhereTheLauncherPinsWidgets() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Reports a launcher that can pin widgets; unlike openHomeAfterTheTheme, the widget
        // promotion is not marked shown beforehand.
        shadowOf(context.getSystemService(AppWidgetManager::class.java)).setRequestPinAppWidgetSupported(true)
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false)
        val home = openHomeWithAllLoaded()
        waitUntil { WidgetPromotionDialogFragment.isShowing(home.supportFragmentManager) }
        val dialog = (home.supportFragmentManager.findFragmentByTag("WidgetPromotionDialogFragment") as DialogFragment).dialog!!
        dialog.findViewById<View>(R.id.positive_button).performClick()
        // The positive button closes the dialog and marks the widget promotion shown.
        assertFalse(dialog.isShowing)
        assertTrue(DomainRegistry.getInstance().preferenceRepositories.search().isPinWidgetPromotionShown())
    }

    @Test
    fun trendBalloonOverTheTabBarOpensTrendAndIsNotShownAgain() {
        val home = openHomeAfterTheTheme()
        // Home's bottom tab balloon view, taken once the theme has loaded.
        val balloon = home.mBottomTabPromoBalloon!!
        waitUntil { balloon.visibility == View.VISIBLE }
        assertEquals("いま話題のワード", balloon.findViewById<TextView>(R.id.home_bottom_tab_promo_balloon_text).text.toString())
        assertTrue(TabBarBadgeService(DomainRegistry.getInstance()).hasTrendBadge())

        balloon.performClick()
        assertEquals(View.GONE, balloon.visibility)
        assertEquals("jp.co.weltalin.android.yjtop.trend.TrendActivity", shadowOf(home).nextStartedActivity.component!!.className)
        // Closing is stored under the served balloon id b1, so the balloon is not shown again.
        assertTrue(DomainRegistry.getInstance().preferenceRepositories.home().isBalloonClosed("b1"))
    }

    @Test
    fun servedPlaceholderFillsTheSearchBox() {
        // The served placeholder becomes the search box hint once the promotions load.
        promotions = """{"SearchWindowPlaceholderText":"今日の天気は？"}"""
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitUntil { home.findViewById<TextView>(R.id.header_search_box).hint == "今日の天気は？" }
    }

    @Test
    fun emergencyFlagOpensTheEmergencyPage() {
        // IsEmergency true makes Home start the emergency page; peek leaves the intent queued
        // instead of taking it.
        flag = """{"DeviceControl":{"IsEmergency":true,"LoginAppealEnabled":false,"ReviewPromotionEnabled":false,"InactiveBadgeInterval":0,"StopForceSkin":false}}"""
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitUntil { shadowOf(home).peekNextStartedActivity()?.dataString == AppUrls.emergencyUrl() }
    }

    @Test
    fun servedLoginPromotionOpensTheSignInPromotionForALoggedOutUser() {
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false)
        // LoginAppealEnabled with a LoginPromotion to display, FirstTime and Interval 0, for a
        // user with no stored login.
        flag = """{"DeviceControl":{"IsEmergency":false,"LoginAppealEnabled":true,"ReviewPromotionEnabled":false,"InactiveBadgeInterval":0,"StopForceSkin":false,
            "LoginPromotion":{"Display":true,"FirstTime":0,"Interval":0,"Image3x":"https://img.example/p.png","Words":"ログインで便利に"}}}"""
        val home = openHomeWithAllLoaded()
        waitUntil { shadowOf(home).peekNextStartedActivity()?.component?.className == "jp.co.weltalin.yconnect.sso.ShowPromotionViewActivity" }
    }

    /** A signed-in user in the offer's bucket: after the theme the agreement SDK shows the served privacy policy (no re-login asked). */
    @Test
    fun signedInUserIsAskedThePrivacyPolicyAgreementAfterTheTheme() {
        // Stores a signed-in user before Home opens.
        SignInTestSupport().storeLogin("yid1")
        // Signed in on the splash: the browser-sync promotion takes the first turn, the agreement the next.
        val logins = DomainRegistry.getInstance().preferenceRepositories.login()
        logins.save(LoginFrom.APP_ZERO_TAP)
        promotions = """{"PrivacyPolicyModal":{"IsDisplay":true}}"""
        // The offer answer puts this user in bucket b1 at the privacy policy modal's position.
        answers["/v1/crossUse/offer/login"] = """{"feed":{"totalResults":1,"startIndex":1,"itemsPerPage":1,"entry":[{"position":"yjapp_ppmdl_android_sp",
            "scenarioId":1,"offerId":2,"aggregateId":3,"contents":[{"bucketID":"b1"}]}]}}"""
        // The agreement config is active for android at agreementVersion 3, with one required
        // agreement whose period spans the test's run.
        answers["/ppa/yjtop/index.json"] = """{"isActive":{"android":true},"agreementVersion":3,"agreements":[{"cacheDurationSec":86400,
            "agreementType":"required","periodStart":"2020-01-01T00:00:00+09:00","periodEnd":"2099-01-01T00:00:00+09:00"}],"timeout":{"getPpa":3000,"putPpa":3000}}"""
        // The consent answer gives agreement 1 at version 2, while the config's agreementVersion
        // is 3.
        answers["/v1/agreements/privacy_policy_consent"] = """{"agreement_group_id":"g","agreements":[{"agreement_id":1,"version":2,"status":0,"sub_agreements":[]}]}"""
        // The contents file is fetched for agreementVersion 3; its title and submit label are what
        // the dialog shows.
        answers["/ppa/yjtop/contents/3.json"] = """{"header":{"title":"プライバシーポリシー改定"},"main":[{"type":"text","value":"改定しました","items":[]}],"action":{"submit":"同意する","skip":null}}"""
        // The agreement SDK reads its config and consent addresses from these properties, cleared
        // again in tearDown.
        System.setProperty(RemoteDataSource.CONFIG_URL_PROPERTY, api.server.url("/ppa/").toString())
        System.setProperty(RemoteDataSource.PPA_URL_PROPERTY, api.server.url("/").toString())
        val prefs = DomainRegistry.getInstance().preferenceRepositories
        // The hibernation dialog and the widget promotion are cleared so they do not take a turn.
        prefs.boot().setDialogPending(false)
        prefs.search().setPinWidgetPromotionShown()
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup().windowFocusChanged(true)
        val home = controller.get()
        // Waits until the stored login source reads NOT_LOGGED_IN before Home is left.
        waitUntil { logins.getLoginFrom() == LoginFrom.NOT_LOGGED_IN }
        // The user leaves Home and comes back: the agreement takes its turn.
        controller.pause().stop().restart().resume().windowFocusChanged(true)
        waitUntil { home.supportFragmentManager.fragments.any { it.javaClass.simpleName == "PrivacyPolicyAgreementDialogFragment" } }
        // No activity was started: the agreement shows as a dialog on Home.
        assertEquals(null, shadowOf(home).peekNextStartedActivity())
    }
}
