/*
 * Builds HomeActivity under Robolectric and checks three things: its login panel shows, a shown
 * event for that panel reaches the event bus, and the panel's login button starts an activity.
 * setUp resets the default EventBus and writes the agreement and startup preferences before the
 * test builds Home. The test registers itself, so onEvent records every ViewVisibilityEvent.
 * tearDown takes Home down, unregisters, stops Koin and resets the sign-in SDK's static fields.
 */
package jp.co.weltalin.android.yjtop.loginpanel

import android.view.View
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.home.event.ViewVisibilityEvent
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.yconnect.YJLoginManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** Logged out, Home shows its login panel (and says so on the event bus); the panel's login button starts the login. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class LoginPanelTest {

    /**
     * Every ViewVisibilityEvent delivered while this test is registered, in arrival order.
     */
    private val events = mutableListOf<ViewVisibilityEvent>()
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy; it is null if the
     * test never built it.
     */
    private var home: ActivityController<HomeActivity>? = null

    @Subscribe
    fun onEvent(event: ViewVisibilityEvent) {
        events += event
    }

    @Before
    fun setUp() {
        // Sets EventBus's static defaultInstance to null by reflection. getDefault() then builds a
        // fresh bus with no subscribers or sticky events left by earlier tests.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        AgreementUtils.agree(ApplicationProvider.getApplicationContext())
        DomainRegistry.init(ApplicationProvider.getApplicationContext()).preferenceRepositories.startup().setStartupChecked(true)
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false)
    }

    @After
    fun tearDown() {
        // The ?. chain does nothing when no activity was built.
        home?.pause()?.stop()?.destroy()
        EventBus.getDefault().unregister(this)
        stopKoin()
        // The app's login settings went into the sign-in SDK's one instance: later tests start from its defaults.
        listOf("instance", "sdkInitialized").forEach {
            // instance is set to null and sdkInitialized to false.
            YJLoginManager::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, if (it == "instance") null else false)
        }
    }

    @Test
    fun loggedOutHomeShowsThePanelAndItLogsIn() {
        // The test registers before buildActivity so that events posted during setup are recorded.
        EventBus.getDefault().register(this)
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val activity = home!!.get()
        val panel = activity.findViewById<View>(R.id.home_pane_login_panel)

        assertTrue(panel.findViewById<View>(R.id.login_button).isShown)
        // contains relies on equals, so shown(LOGIN_PANEL) must compare equal to the posted event.
        assertTrue(events.contains(ViewVisibilityEvent.shown(ViewVisibilityEvent.View.LOGIN_PANEL)))

        panel.findViewById<View>(R.id.login_button).performClick()
        assertNotNull(shadowOf(activity).nextStartedActivity)
    }
}
