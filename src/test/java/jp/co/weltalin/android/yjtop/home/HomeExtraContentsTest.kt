package jp.co.weltalin.android.yjtop.home

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.home.event.LoadEventResult
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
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
import java.util.concurrent.TimeUnit

/** The home's promotions (ExtraContentsPresenter): served flag, promotions and version check, shown once all parts have loaded. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class HomeExtraContentsTest {

    @get:Rule
    val api = ApiServerRule()

    private var versions = ""

    @Before
    fun setUp() {
        AgreementUtils.agree(ApplicationProvider.getApplicationContext())
        DomainRegistry.init(ApplicationProvider.getApplicationContext()).preferenceRepositories.startup().setStartupChecked(true)
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(when (request.requestUrl!!.encodedPath) {
                "/v1/version" -> """{"versions":[$versions]}"""
                "/v1/localemg" -> """{"LocalEmg":[]}"""
                else -> "{}"
            })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    private fun version(type: String, button: String) = """{"minOSVersion":"1","maxOSVersion":"99","latestAppVersion":"3.200.0","dialogs":[
        {"type":"$type","targetAppVersion":"3.184.*","targetAppNGVersion":"","title":"最新版のお知らせ","message":"新しいバージョンがあります",
         "buttons":[{"type":"ok","title":"$button","action":"market://details?id=jp.co.weltalin.android.yjtop","order":"1"},
                    {"type":"cancel","title":"あとで","action":"","order":"2"}]}]}"""

    /** Opens Home and lets the parts not on Home yet (emergency, tool strip) report their loads, as they would. */
    private fun openHomeWithAllLoaded(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        EventBus.getDefault().post(LoadEventResult.success(LoadEvent.Type.EMG, false))
        EventBus.getDefault().post(LoadEventResult.success(LoadEvent.Type.YMOBILE, null))
        EventBus.getDefault().post(LoadEventResult.success(LoadEvent.Type.LIFETOOL, true))
        return home
    }

    private fun updateDialog(home: HomeActivity): AlertDialog? =
        (home.supportFragmentManager.findFragmentByTag("update_dialog") as DialogFragment?)?.dialog as AlertDialog?

    @Test
    fun forceUpdateDialogFromTheVersionCheckOpensTheStoreAndClosesHome() {
        versions = version("force", "アップデート")
        val home = openHomeWithAllLoaded()
        assertNotNull(api.server.takeRequest(5, TimeUnit.SECONDS))
        waitUntil { updateDialog(home) != null }
        val dialog = updateDialog(home)!!
        assertEquals("新しいバージョンがあります", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("アップデート", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)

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
        updateDialog(home)!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(home).nextStartedActivity)
        assertEquals("3.200.0", DomainRegistry.getInstance().preferenceRepositories.versionCheck().getNoticedVersion())
        assertTrue(!home.isFinishing)
    }
}
