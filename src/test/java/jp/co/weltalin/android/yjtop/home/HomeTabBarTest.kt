package jp.co.weltalin.android.yjtop.home

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.start.ComposeNodes
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The home screen's bottom tab bar: a tap switches the tab, back returns home, back on home leaves. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class HomeTabBarTest {

    /** The splash's start-up check ran and the terms are agreed: Home opens itself. */
    @Before
    fun setUp() {
        AgreementUtils.agree(ApplicationProvider.getApplicationContext())
        DomainRegistry.getInstance().preferenceRepositories.startup().setStartupChecked(true)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun tabSwitchAndBack() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val root = activity.window.decorView
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ComposeNodes.texts(root).contains("ホーム"))

        assertTrue(ComposeNodes.click(root, "トレンド検索タブ"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ComposeNodes.texts(root).contains("トレンド検索"))
        assertFalse(ComposeNodes.texts(root).contains("ホーム"))

        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ComposeNodes.texts(root).contains("ホーム"))
        assertFalse(activity.isFinishing)

        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
