/*
 * Opens SettingActivity under Robolectric and taps its push switches against ApiServerRule's
 * server. It checks the form sent to the opt-in endpoint, the switch's checked state and the
 * stored opt-in preferences. tapSwitch runs each case in a fixed order: it removes the cached push
 * token, queues a token answer and then the opt-in answer, opens the screen, taps, and returns the
 * second request's form. Server answers are queued rather than dispatched, so the token request
 * must come first and the opt-in second. An accepted opt-in keeps the new state, while a 500 turns
 * the switch back.
 */
package jp.co.weltalin.android.yjtop.setting

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.push.NotificationHelper
import jp.co.weltalin.android.yjtop.setting.notification.PushItemView
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.yconnect.core.http.YConnectServer
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import jp.co.weltalin.android.yjtop.stream2.nextRequest

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class NotificationSettingTest {

    @get:Rule
    val api = ApiServerRule()

    // The switch asks the sign-in server for the user's guid first: a closed local port answers at once (no user).
    @Before
    fun noSignInServer() {
        YConnectServer.baseUrl = "http://127.0.0.1:1"
    }

    @After
    fun restoreSignInServer() {
        // Reset after each test so the closed port does not carry over to other tests.
        YConnectServer.baseUrl = null
    }

    /**
     * A getter, so each read calls DomainRegistry.getInstance again, after tapSwitch has
     * initialised it.
     */
    private val registry get() = DomainRegistry.getInstance()
    /**
     * Set by tapSwitch; checked reads its check box, so both can only be used after a tapSwitch
     * call.
     */
    private lateinit var switch: PushItemView
    private val checked get() = switch.findViewById<android.widget.CheckBox>(R.id.setting_push_check).isChecked

    /** Opens the notification settings, taps the switch [id] with a push token and [optin] served; returns the opt-in's form. */
    private fun tapSwitch(id: Int, optin: MockResponse = MockResponse().setBody("""{"ResultSet":{"Result":{"Status":"ok"}}}""")): String {
        val registry = DomainRegistry.init(ApplicationProvider.getApplicationContext())
        NotificationHelper.init(ApplicationProvider.getApplicationContext())
        registry.diskCache.remove(PushService(registry).buildCacheKey(CachePolicy.PUSH_TOKEN)).blockingGet()
        // Queued answers are used in order: the first request made gets the token, and the second
        // gets the opt-in answer.
        api.server.enqueue(MockResponse().setBody("""{"ResultSet":{"Result":{"Token":"tok"}}}"""))
        api.server.enqueue(optin)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The host activity only serves as the context for createIntent.
        val settings = Robolectric.buildActivity(SettingActivity::class.java, SettingActivity.createIntent(host, 3)).setup().get()
        switch = settings.findViewById(id)
        // The state before the tap is read so the assertion below holds whichever way the switch
        // starts.
        val before = checked

        switch.performClick()

        // The switch flips on the tap itself; the later waits check whether it stays that way or
        // goes back.
        assertEquals(!before, checked)
        assertEquals("/v1/push/token", api.server.nextRequest()!!.requestUrl!!.encodedPath)
        // The body is read as UTF-8 text, a form whose key=value pairs the tests search with
        // contains.
        return api.server.nextRequest()!!.body.readUtf8()
    }

    @Test
    fun theNewsflashSwitchSendsTheOptinAndKeepsTheChoiceOnceTheServerTookIt() {
        // The form carries news=0 and the stored newsOptin then becomes false, so this switch
        // starts on.
        assertTrue(tapSwitch(R.id.push_item_fragment).contains("news=0"))

        // The preference changes only once the opt-in answer is handled, which is why the asserts
        // come after this wait.
        waitUntil { !registry.preferenceRepositories.pushOptin().newsOptin() }
        assertFalse(registry.preferenceRepositories.pushOptin().newsOptin())
        assertFalse(checked)
    }

    @Test
    fun aRefusedOptinTurnsTheSwitchBackAndKeepsTheStoredChoice() {
        tapSwitch(R.id.push_item_fragment, MockResponse().setResponseCode(500))

        // With a 500 the switch goes back to checked, and the stored newsOptin stays true.
        waitUntil { checked }
        assertTrue(checked)
        assertTrue(registry.preferenceRepositories.pushOptin().newsOptin())
    }

    @Test
    fun theBaseballSwitchSendsTheSportsOptinAndKeepsItOnceTheServerTookIt() {
        // baseball=1 turns the baseball opt-in on, while sportsSetting stays false.
        assertTrue(tapSwitch(R.id.push_item_baseball).contains("baseball=1"))

        waitUntil { registry.preferenceRepositories.pushOptin().isBaseballOptin() }
        assertTrue(registry.preferenceRepositories.pushOptin().isBaseballOptin())
        assertFalse(registry.preferenceRepositories.pushOptin().sportsSetting())
    }

    @Test
    fun theCrimeSwitchSendsTheDisasterOptinAndKeepsItOnceTheServerTookIt() {
        val form = tapSwitch(R.id.disaster_crime_info_toggle)

        // The crime switch's form also carries disaster=1, and only crime changes to 0.
        assertTrue(form.contains("crime=0") && form.contains("disaster=1"))
        waitUntil { !registry.preferenceRepositories.pushOptin().crimeOptin() }
        assertFalse(registry.preferenceRepositories.pushOptin().crimeOptin())
    }

    @Test
    fun theRainCloudSwitchSendsTheWeatherOptinAndKeepsItOnceTheServerTookIt() {
        val form = tapSwitch(R.id.rain_cloud_item)

        // Turning rain cloud on sends other flags along with it: heats=0 and news=1.
        assertTrue(form.contains("raincloud=1") && form.contains("heats=0") && form.contains("news=1"))
        waitUntil { registry.preferenceRepositories.pushOptin().isRainCloudEnabled() }
        assertTrue(registry.preferenceRepositories.pushOptin().isRainCloudEnabled())
        assertFalse(registry.preferenceRepositories.pushOptin().isHeatsEnabled())
    }

    @Test
    fun aRefusedTemperatureDifferenceOptinSendsOnlyItsFlagAndTurnsTheSwitchBack() {
        val form = tapSwitch(R.id.temperature_diff_item, MockResponse().setResponseCode(500))

        // Unlike the rain cloud form, this one carries only its own flag, with no news= or
        // raincloud= entries.
        assertTrue(form.contains("tempdiff=1") && !form.contains("news=") && !form.contains("raincloud="))
        waitUntil { !checked }
        assertFalse(checked)
        assertFalse(registry.preferenceRepositories.pushOptin().isTemperatureDiffEnabled())
    }

    @Test
    fun theCalendarSwitchesAreOffAndDisabledWhileSignedOut() {
        // No tapSwitch here: the screen is opened directly, and the sign-in server is still the
        // closed port, so no user is signed in.
        DomainRegistry.init(ApplicationProvider.getApplicationContext())
        NotificationHelper.init(ApplicationProvider.getApplicationContext())
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val settings = Robolectric.buildActivity(SettingActivity::class.java, SettingActivity.createIntent(host, 3)).setup().get()
        val reminder = settings.findViewById<PushItemView>(R.id.setting_calendar_notification_item)

        // Passes only when the item is disabled and its check box is unchecked.
        assertFalse(reminder.isEnabled || reminder.findViewById<android.widget.CheckBox>(R.id.setting_push_check).isChecked)
    }

    @Test
    fun theVibrationSwitchIsKeptAcrossARestart() {
        // This switch is tapped without any queued server answers.
        val registry = DomainRegistry.init(ApplicationProvider.getApplicationContext())
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val settings = Robolectric.buildActivity(SettingActivity::class.java, SettingActivity.createIntent(host, 3)).setup()

        settings.get().findViewById<PushItemView>(R.id.push_item_view).performClick()
        // The first activity goes through pause, stop and destroy before the preference is read,
        // and a second instance is then built to show the stored value.
        settings.pause().stop().destroy()

        assertFalse(registry.preferenceRepositories.pushPreference.isVibrationEnabled())
        // The new activity's switch must start unchecked, matching the value kept from the first
        // instance.
        val again = Robolectric.buildActivity(SettingActivity::class.java, SettingActivity.createIntent(host, 3)).setup().get()
        assertFalse(again.findViewById<PushItemView>(R.id.push_item_view).findViewById<android.widget.CheckBox>(R.id.setting_push_check).isChecked)
    }
}
