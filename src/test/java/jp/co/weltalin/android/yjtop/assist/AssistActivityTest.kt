package jp.co.weltalin.android.yjtop.assist

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.start.ComposeNodes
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

/** The assist tab: opened by the home tab bar's assist tap, it shows the assist content the server serves. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h2400dp")
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AssistActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        AgreementUtils.agree(context)
        AssistViewModelTest.startWithServer(context, api.server.url("/").toString())
        DomainRegistry.getInstance().preferenceRepositories.startup().setStartupChecked(true)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun assistTapOpensTheAssistTabWithTheServedContent() {
        api.server.dispatcher = AssistViewModelTest.serving(mapOf("/v1/assist" to AssistViewModelTest.ASSIST, "/v1/quickInfo" to AssistViewModelTest.QUICK_INFO))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        home.findViewById<View>(R.id.tab_root_view_assist).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(AssistActivity::class.java.name, intent.component!!.className)

        val assist = Robolectric.buildActivity(AssistActivity::class.java, intent).setup().get()
        val root = assist.window.decorView
        waitFor(root) { ComposeNodes.texts(root).contains("Game") }
        val texts = ComposeNodes.texts(root)
        assertTrue(texts.toString(), texts.containsAll(listOf("Delay on the line", "クイックinfo", "マイスケジュール", "Game", "お知らせ・通知履歴")))
        assertTrue(assist.findViewById<android.widget.RadioButton>(R.id.tab_assist).isChecked)
    }

    /** Runs the main looper, drawing [root] as a frame would (Compose lays out when drawn), until [condition] holds (10 s at most). */
    private fun waitFor(root: View, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
            Thread.sleep(10)
        }
    }
}
