package jp.co.weltalin.android.yjtop.home

import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The home screen's bottom tab bar (TabbarFragment): home is current; a trend tap clears the trend badge. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class HomeTabBarTest {

    /** The splash's start-up check ran and the terms are agreed: Home opens itself. */
    @Before
    fun setUp() {
        AgreementUtils.agree(ApplicationProvider.getApplicationContext())
        DomainRegistry.getInstance().preferenceRepositories.startup().setStartupChecked(true)
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false) // no unused-app restriction dialog, here or in a later test
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun homeIsCurrentAndTrendTapClearsItsBadge() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // The promotions' trend check found no live trend (no server) and cleared the badge (on the io thread: wait
        // for it, as it may end after the first idle); new trend content came since, and Home is shown again.
        val tabBar = DomainRegistry.getInstance().tabBarPreference
        waitUntil { tabBar.getLong("trend_read", -1L) != -1L }
        // A late check (this Home's second, or one left by an earlier test's Home under load) may clear it again: bring
        // the new content again until Home is shown with it.
        lateinit var home: HomeActivity
        waitUntil {
            tabBar.putLong("trend_updated", System.currentTimeMillis() + 1)
            home = controller.pause().resume().get()
            shadowOf(Looper.getMainLooper()).idle()
            home.findViewById<View>(R.id.trend_badge).visibility == View.VISIBLE
        }
        assertTrue(home.findViewById<android.widget.RadioButton>(R.id.tab_home).isChecked)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tab_indicator_home).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.trend_badge).visibility)

        home.findViewById<View>(R.id.tab_root_view_trend).performClick()
        assertEquals(View.GONE, home.findViewById<View>(R.id.trend_badge).visibility)
        assertFalse(home.isFinishing)
    }
}
