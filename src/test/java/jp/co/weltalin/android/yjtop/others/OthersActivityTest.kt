/*
 * Exercises the others menu screen and the settings screens it leads to. One test reads the
 * Compose account card twice: first logged out, then logged in with a stored token while a mock
 * sign-in server serves the user's info. The other tests click list rows found by their label,
 * then follow the started intents into the next activity or check the toolbar title across a back
 * press. Lists are laid out by hand in a fixed box before their children are read.
 */
package jp.co.weltalin.android.yjtop.others

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.setting.SettingActivity
import jp.co.weltalin.android.yjtop.setting.SettingFragment
import jp.co.weltalin.android.yjtop.setting.video.VideoAutoPlaySettingFragment
import android.app.Activity
import android.util.Base64
import jp.co.weltalin.android.yjtop.start.ComposeNodes
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.yconnect.core.oauth2.TokenData
import jp.co.weltalin.yconnect.core.http.YConnectServer
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import jp.co.weltalin.yconnect.data.LoginDataManager
import jp.co.weltalin.yconnect.sso.OneTapLoginViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class OthersActivityTest {

    /**
     * Lays the list out in a fixed 1080 by 4000 box so its rows exist as children, then returns
     * the first TextView child with exactly this text. It throws if none matches, so the row must
     * fall inside the laid-out height.
     */
    private fun RecyclerView.rowTexted(text: String): TextView {
        measure(1080, 4000)
        layout(0, 0, 1080, 4000)
        return (0 until childCount).map { getChildAt(it) }.filterIsInstance<TextView>().first { it.text.toString() == text }
    }

    /** The others screen, its list laid out once the account card shows [text]. */
    private fun othersShowing(text: String): RecyclerView {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val others = Robolectric.buildActivity(OthersActivity::class.java, OthersActivity.createIntent(context)).setup().get()
        val list = others.findViewById<RecyclerView>(R.id.recycler_view)
        // The block lays the list out again on each check, so rows composed after the data arrives
        // are measured before their texts are read.
        waitUntil(text) {
            list.measure(1080, 4000)
            list.layout(0, 0, 1080, 4000)
            text in ComposeNodes.texts(list)
        }
        return list
    }

    @Test
    fun theAccountCardAsksToLogInLoggedOutAndShowsTheUserLoggedIn() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val loggedOut = othersShowing("ログインしてください")
        assertTrue(ComposeNodes.click(loggedOut, "ログインしてください"))
        // A tap on the logged-out prompt starts the one-tap login screen.
        assertEquals(OneTapLoginViewActivity::class.java.name, shadowOf(loggedOut.context as Activity).nextStartedActivity.component?.className)

        fun enc(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        // Builds an unsigned three-part token in JWT form. Header and payload are URL-safe Base64
        // without padding or wrapping. The payload's exp is now plus 86400 seconds, so the token
        // is good for a day.
        val idToken = enc("""{"alg":"none"}""") + "." + enc("""{"sub":"user","exp":${System.currentTimeMillis() / 1000 + 86400}}""") + ".sig"
        // The access token expires 3600 seconds from now, so the stored session is still live
        // while the screen asks for the user's info.
        LoginDataManager.getInstance().saveLogin(context, "user", idToken, TokenData("AT", System.currentTimeMillis() / 1000 + 3600, "RT", null))
        // Logged in, the screen asks the sign-in server for the user's info.
        val signIn = MockWebServer()
        signIn.enqueue(MockResponse().setBody("""{"sub":"user","nickname":"Taro","urn:yahoo:jp:userinfo:status:premium":"true"}"""))
        // The base URL is set before the screen is built, so the info request goes to the mock
        // server.
        YConnectServer.baseUrl = signIn.url("/").toString()
        // The finally clears the base URL and stops the server even when the wait fails, so no
        // later test is left pointing at a stopped server.
        val loggedIn = try { othersShowing("Taro") } finally { YConnectServer.baseUrl = null; signIn.shutdown() }
        // The recorded request stays readable after shutdown; its path shows which sign-in
        // endpoint the card asked.
        assertEquals("/yconnect/v2/attribute", signIn.takeRequest().requestUrl!!.encodedPath)
        assertTrue("特典を見る" in ComposeNodes.texts(loggedIn))
        // The premium button is found by its node tag rather than by a visible text.
        assertTrue(ComposeNodes.click(loggedIn, "premiumButton"))
        assertEquals("https://premium.portal.example/?sc_e=stpage_lyp_other_account_app_prem",
            shadowOf(loggedIn.context as Activity).nextStartedActivity.dataString)
    }

    @Test
    fun theSettingsRowOfTheOthersMenuOpensTheSettingsListWhoseRowsOpenTheirScreens() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val others = Robolectric.buildActivity(OthersActivity::class.java, OthersActivity.createIntent(context)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // The rows exist only after the main looper has run the work that setup queued, hence the
        // idle above.
        others.findViewById<RecyclerView>(R.id.recycler_view).rowTexted("設定").performClick()
        val intent = shadowOf(others).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, intent.component?.className)

        val settings = Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
        // Opened from the others list, the settings activity shows the list fragment in its root
        // container. The row click replaces it with the row's own fragment once the looper has
        // run.
        assertTrue(settings.supportFragmentManager.findFragmentById(R.id.activity_setting_root) is SettingFragment)
        settings.findViewById<android.view.View>(R.id.video_auto_play_row).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(settings.supportFragmentManager.findFragmentById(R.id.activity_setting_root) is VideoAutoPlaySettingFragment)
    }

    /** The licence row shows the licence under its own title in the bar; back closes it and the bar reads その他 again. */
    @Test
    fun theLicenceShowsItsTitleInTheBarAndBackRestoresTheMenusTitle() {
        val others = Robolectric.buildActivity(OthersActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val toolbar = others.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)

        others.findViewById<RecyclerView>(R.id.recycler_view).rowTexted("ライセンス").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ライセンス", toolbar.title.toString())
        // Back goes through the dispatcher, as the system back key would, and the idle lets the
        // fragment pop finish before the title is read.
        others.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("その他", toolbar.title.toString())
    }

    @Test
    fun theSettingsScreenOpensTheScreenItsIntentNames() {
        val host = Robolectric.buildActivity(OthersActivity::class.java).setup().get()
        // This intent names its screen by a number. The assertion holds that this number opens the
        // video autoplay fragment at once, with no list in front of it.
        val settings = Robolectric.buildActivity(SettingActivity::class.java, SettingActivity.createIntent(host, 6)).setup().get()
        assertTrue(settings.supportFragmentManager.findFragmentById(R.id.activity_setting_root) is VideoAutoPlaySettingFragment)
    }
}
