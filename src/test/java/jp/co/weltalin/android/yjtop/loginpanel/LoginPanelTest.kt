package jp.co.weltalin.android.yjtop.loginpanel

import android.view.View
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.home.event.ViewVisibilityEvent
import jp.co.weltalin.yconnect.YJLoginManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** Logged out, the home screen's login panel shows (and says so on the event bus); its login button starts the login. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class LoginPanelTest {

    private val events = mutableListOf<ViewVisibilityEvent>()

    @Subscribe
    fun onEvent(event: ViewVisibilityEvent) {
        events += event
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        stopKoin()
        // The app's login settings went into the sign-in SDK's one instance: later tests start from its defaults.
        listOf("instance", "sdkInitialized").forEach {
            YJLoginManager::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, if (it == "instance") null else false)
        }
    }

    @Test
    fun loggedOutPanelShowsAndLogsIn() {
        EventBus.getDefault().register(this)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = LoginPanelFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        assertEquals(View.VISIBLE, fragment.requireView().visibility)
        assertEquals(listOf(ViewVisibilityEvent.shown(ViewVisibilityEvent.View.LOGIN_PANEL)), events.distinct())

        fragment.requireView().findViewById<View>(R.id.login_button).performClick()
        assertNotNull(shadowOf(activity).nextStartedActivity)
    }
}
