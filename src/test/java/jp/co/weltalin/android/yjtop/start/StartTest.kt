package jp.co.weltalin.android.yjtop.start

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.home.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The launcher's intent opens the home screen with its four tabs. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class StartTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun launcherShowsHomeWithTabBar() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(HomeActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(HomeActivity::class.java, launch.addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val texts = ComposeNodes.texts(activity.window.decorView)
        assertTrue(texts.containsAll(listOf("ホーム", "ホームタブ", "トレンド検索タブ", "フォロータブ", "マイアシストタブ")))
    }
}
