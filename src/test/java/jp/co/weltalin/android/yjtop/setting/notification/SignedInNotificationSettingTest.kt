/*
 * Opens the settings screen under Robolectric with user "yid1" stored as signed in, then checks
 * what tapping rows does: preferences written for that user, jobs scheduled, dialogs and Compose
 * pickers answered, and requests sent to the mock API. Each test initialises DomainRegistry before
 * calling openSignedIn and reads results back from that registry's preference repositories. Server
 * answers come from ApiServerRule's mock server, queued in request order before the screen opens.
 * The sign-in server's static base URL is changed for every test and reset afterwards.
 */
package jp.co.weltalin.android.yjtop.setting.notification

import android.app.job.JobScheduler
import androidx.appcompat.app.AlertDialog
import androidx.core.app.JobIntentService
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.domain.model.PersonalPushType
import jp.co.weltalin.android.yjtop.domain.model.PersonalPushTypes
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.push.NotificationHelper
import jp.co.weltalin.android.yjtop.application.push.DefaultPushModule
import jp.co.weltalin.android.yjtop.application.push.PushModule
import jp.co.weltalin.android.yjtop.domain.repository.PushDidRepository
import jp.co.weltalin.android.yjtop.setting.SettingActivity
import jp.co.weltalin.android.yjtop.start.ComposeNodes
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.yconnect.SignInTestSupport
import jp.co.weltalin.yconnect.core.http.YConnectServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import okhttp3.mockwebserver.MockResponse
import org.robolectric.annotation.ConscryptMode
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import jp.co.weltalin.android.yjtop.stream2.nextRequest

/**
 * The notification settings' sections that need a signed-in user: the new-mail notification (the switch starts the mail
 * check, the interval is kept), the personal push types (a switch's opt-in reaches the server and is kept) and the
 * calendar notifications (kept per user).
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class SignedInNotificationSettingTest {

    /**
     * Mock API server. The personal push test queues two responses on it, which are served in
     * order: the token answer first, then the opt-in answer.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * Application context shared by the registry, NotificationHelper and the JobScheduler lookup.
     */
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Clears the static work-enqueuer map, sets up notifications, stores the sign-in and points
     * the sign-in server at a closed local port. It then builds a throwaway host activity only to
     * create the intent, and launches SettingActivity on page 3, whose fragment the personal push
     * test finds by tag "3".
     */
    private fun openSignedIn(): SettingActivity {
        // androidx keeps the first test's JobScheduler in this static map; each test has its own.
        (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        NotificationHelper.init(app)
        // "yid1" is the id the per-user preferences are read with in the asserts.
        SignInTestSupport().storeLogin("yid1")
        YConnectServer.baseUrl = "http://127.0.0.1:1"
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        return Robolectric.buildActivity(SettingActivity::class.java, SettingActivity.createIntent(host, 3)).setup().get()
    }

    @After
    fun restoreSignInServer() {
        // The base URL is static, so without this reset later tests would still send sign-in calls
        // to the closed port.
        YConnectServer.baseUrl = null
    }

    @Test
    fun theMailSwitchStartsTheCheckAndTheChosenIntervalIsKept() {
        val registry = DomainRegistry.init(app)
        val settings = openSignedIn()
        val mail = settings.findViewById<PushItemView>(R.id.push_item_mail)
        val interval = settings.findViewById<PushItemView>(R.id.push_item_interval)
        // The interval row stays disabled while mail notification is off.
        assertFalse(interval.isEnabled)

        mail.performClick()

        assertTrue(registry.preferenceRepositories.mailNotification().isEnabled())
        // Exactly one pending job, the mail check. This count is dependable only because
        // openSignedIn cleared the enqueuer map.
        assertEquals(1, app.getSystemService(JobScheduler::class.java).allPendingJobs.size)
        assertTrue(interval.isEnabled)

        interval.performClick()
        // Runs the posted click work so the interval dialog exists before ShadowDialog is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Picks the item at position 2 of the dialog's list; the asserts below expect this choice
        // to store 60 and show "60" plus the suffix.
        dialog.listView.performItemClick(null, 2, 0)
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertEquals(60, registry.preferenceRepositories.mailNotification().getInterval())
        assertEquals("60" + settings.getString(R.string.setting_mail_interval_suffix),
            interval.findViewById<android.widget.TextView>(R.id.push_item_sub_title).text.toString())
    }

    @Test
    fun theCalendarReminderSwitchIsKeptForTheUserAndAsksForARefreshOfTheAlarms() {
        val registry = DomainRegistry.init(app)
        val settings = openSignedIn()
        val reminder = settings.findViewById<PushItemView>(R.id.setting_calendar_notification_item)
        // For a signed-in user with nothing stored, the reminder row starts enabled and checked.
        assertTrue(reminder.isEnabled && reminder.isChecked)

        reminder.performClick()

        // Read with "yid1": the switch is stored per user, and the alarm refresh flag is raised
        // with it.
        assertFalse(registry.preferenceRepositories.personalPush().isCalendarReminderEnabled("yid1"))
        assertTrue(registry.preferenceRepositories.calendarPreference.isRefreshRequired())
        assertFalse(reminder.isChecked)
    }

    @Test
    fun theCalendarTimingRowOpensTheSummaryHoursAndTheChosenHourIsKeptForTheUser() {
        val registry = DomainRegistry.init(app)
        val settings = openSignedIn()

        settings.findViewById<PushItemView>(R.id.setting_calendar_settings_item).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The timing row adds a fragment tagged "17". Its view holds Compose nodes that are found
        // by their text.
        val hours = settings.supportFragmentManager.findFragmentByTag("17")!!.requireView()
        // The label combines calendar_summary_hour with the before-the-day text and 20; clicking
        // that node chooses 20 as the before-day summary hour.
        assertTrue(ComposeNodes.click(hours, settings.getString(R.string.calendar_summary_hour, settings.getString(R.string.calendar_summary_before_the_day), 20)))
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertEquals(20, registry.preferenceRepositories.calendarPreference.getBeforeDaySummaryTime("yid1"))
        // The same-day summary time stays at -1, so only the before-day time changed.
        assertEquals(-1, registry.preferenceRepositories.calendarPreference.getDaySummaryTime("yid1"))
        assertTrue(registry.preferenceRepositories.calendarPreference.isRefreshRequired())
    }

    @Test
    fun aPersonalPushTypeSwitchSendsItsOptinAndKeepsItOnceTheServerTookIt() {
        val registry = DomainRegistry.init(app)
        // Drops the cached push token so PushService has to ask the server for one, which makes
        // /v1/push/token the first request.
        registry.diskCache.remove(PushService(registry).buildCacheKey(CachePolicy.PUSH_TOKEN)).blockingGet()
        val preference = registry.preferenceRepositories.pushOptin()
        // A single type "t1" with opt-in false, so the click turns it on.
        preference.savePersonalPushTypes(PersonalPushTypes(listOf(PersonalPushType("t1", "Shopping", "Sales", null, "ult1", false, null))))
        api.server.enqueue(MockResponse().setBody("""{"ResultSet":{"Result":{"Token":"tok"}}}"""))
        api.server.enqueue(MockResponse().setBody("""{"ResultSet":{"Result":{}}}"""))
        val settings = openSignedIn()
        // the device's push token (Firebase, not reachable here) is the one thing the test hands in
        val personal = settings.supportFragmentManager.findFragmentByTag("3")!!.childFragmentManager.fragments.filterIsInstance<PersonalFragment>().single()
        // Delegates everything to DefaultPushModule except the device token, which is fixed at
        // "did1".
        val device = object : PushModule by DefaultPushModule(registry) {
            override fun pushDidRepository() = object : PushDidRepository {
                override fun getToken() = Single.just("did1")
            }
        }
        // Swapped in after the screen is built and before the click, so the click's requests go
        // through this PushService.
        personal.settingComponent = object : ServiceProviders by DefaultSettingComponent() {
            override fun providePushService() = PushService(registry, device)
        }
        val row = settings.findViewById<PushItemView>(R.id.push_item)
        assertEquals("Shopping", row.findViewById<android.widget.TextView>(R.id.push_item_title).text.toString())

        row.performClick()

        assertEquals("/v1/push/token", api.server.nextRequest()!!.requestUrl!!.encodedPath)
        assertEquals("/v1/push/personal/optin", api.server.nextRequest()!!.requestUrl!!.encodedPath)
        // Polls until the stored opt-in for "t1" turns true, which happens only after the opt-in
        // answer is handled.
        waitUntil { preference.loadPersonalPushTypes()!!.getOptin("t1") }
    }

    @Test
    fun aPersonalPushTypeWithoutADescriptionShowsOnlyItsSupplementUnderTheTitle() {
        // Description is null and a supplement is present, so the subtitle has to come from the
        // supplement's text.
        DomainRegistry.init(app).preferenceRepositories.pushOptin().savePersonalPushTypes(PersonalPushTypes(listOf(PersonalPushType("t1", "Shopping", null, null,
            "ult1", false, PersonalPushType.Supplement("info", "Terms apply", PersonalPushType.Link("https://s.invalid/", "More"))))))

        val row = openSignedIn().findViewById<PushItemView>(R.id.push_item)

        assertEquals("Terms apply", row.findViewById<android.widget.TextView>(R.id.push_item_sub_title).text.toString())
    }
}
