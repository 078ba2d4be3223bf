/*
 * Opens ToolListActivity against a mock server that serves one tool list and a contents answer,
 * which is empty or a 404 depending on the contentsFail flag. open() installs the dispatcher,
 * clears the tool list cache and waits until the list has items or failure is expected. The tests
 * cover the failure view and its retry, the rendered rows and the radar tool's launch, and the
 * account row. For the logged-in account check, the test saves a login and opens a second
 * activity.
 */
package jp.co.weltalin.android.yjtop.toollist

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.toollist.ToolListService
import jp.co.weltalin.android.yjtop.common.ui.ErrorView
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.analysis.ApiErrorLog
import jp.co.weltalin.android.yjtop.stream2.waitFor
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.android.yjtop.weather.WeatherRadarActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import android.util.Base64
import jp.co.weltalin.android.yjtop.start.ComposeNodes
import jp.co.weltalin.yconnect.core.oauth2.TokenData
import jp.co.weltalin.yconnect.core.oidc.UserInfoObject
import jp.co.weltalin.yconnect.data.LoginDataManager
import jp.co.weltalin.yconnect.sso.OneTapLoginViewActivity
import jp.co.weltalin.yconnect.sso.AccountManagementActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class ToolListActivityTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @get:Rule
    val api = ApiServerRule()

    /**
     * Read on each access, so the URL always belongs to the current test's server.
     */
    private val icon get() = api.server.url("/icon.png")

    /**
     * One main tool, the rain radar, and one genre holding a transit tool. Both icons point at the
     * server's /icon.png, which the dispatcher answers with a 404.
     */
    private val tools get() = """{"Lifetool":{"MaxCapacity":20,
        "MainTools":[{"Id":"5","SelectedOrder":1,"Title":"Rain radar","UnionScheme":"yjand://zoomradar?layer=rain","ApkName":"","Url":"","Icon":"$icon","Slk":"radar"}],
        "AllTools":[{"Genre":"Life","GenreTools":[{"Id":"8","SelectedOrder":0,"Title":"Transit","UnionScheme":"","ApkName":"","Url":"https://t.example/","Icon":"$icon","Slk":"tr"}]}]},
        "Skin":[]}"""

    /**
     * Measuring and laying out at 1080 by 1920 makes the RecyclerView create its rows. Each row's
     * text is then read from the row itself if it is a TextView, or else from its toollist_name
     * child; rows with neither are skipped.
     */
    private fun RecyclerView.texts(): List<String> {
        measure(1080, 1920)
        layout(0, 0, 1080, 1920)
        return (0 until childCount).map { getChildAt(it) }
            .mapNotNull { (it as? TextView ?: it.findViewById<TextView?>(R.id.toollist_name))?.text?.toString() }
    }

    /**
     * Read by the dispatcher on the server's thread for each request, so changing it changes the
     * next contents answer.
     */
    private var contentsFail = false

    private fun open(): ToolListActivity {
        // Built here: server.url() inside dispatch would wait for the server's lock, which shutdown holds.
        val toolsBody = tools
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/v4/personal/tools" -> MockResponse().setBody(toolsBody)
                "/v1/public/contents" -> if (contentsFail) MockResponse().setResponseCode(404) else MockResponse().setBody("{}")
                else -> MockResponse().setResponseCode(404)
            }
        }
        // Clearing the cached list makes every open fetch again.
        ToolListService(DomainRegistry.init(context), ApiErrorLog()).clearCache()
        val activity = Robolectric.buildActivity(ToolListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // When contentsFail is set, the wait ends at once, since the list may stay empty.
        waitUntil { list.adapter!!.itemCount > 0 || contentsFail }
        return activity
    }

    @Test
    fun aFailedLoadSaysSoAndItsRetryButtonLoadsTheList() {
        contentsFail = true
        val error = open().findViewById<ErrorView>(R.id.stateful_failure)
        waitUntil { error.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, error.binding.message.visibility)
        // The message must be the string resource failed_to_get_data, with the retry button also
        // visible.
        assertEquals(context.getString(R.string.failed_to_get_data), error.binding.message.text.toString())
        assertEquals(View.VISIBLE, error.binding.recoverErrorButton.visibility)
        // The retry button is stacked under the message.
        error.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        error.layout(0, 0, 480, 800)
        // top >= bottom holds only if the button lies fully below the message at the 480 by 800
        // size.
        assertTrue(error.binding.recoverErrorButton.top >= error.binding.message.bottom)
        // Reset before the retry, so the reload gets the empty contents body and the error view is
        // hidden.
        contentsFail = false
        error.binding.recoverErrorButton.performClick()
        waitUntil { error.visibility == View.GONE }
    }

    @Test
    fun theListShowsTheServiceToolsAndTheRadarToolOpensTheRadar() {
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Expected rows: a heading, the main tool, the genre heading and its tool. The account row
        // at child 0 has no text view, so texts() skips it.
        assertEquals(listOf("よく使うツール", "Rain radar", "Life", "Transit"), list.texts())

        // With the account row at child 0, child 2 is the Rain radar row.
        list.getChildAt(2).performClick()
        // waitFor polls until a started intent is there. The rain radar scheme opens
        // WeatherRadarActivity.
        val started = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(WeatherRadarActivity::class.java.name, started.component?.className)
    }

    @Test
    fun theAccountRowAsksToLogInLoggedOutAndShowsTheUserLoggedIn() {
        val loggedOut = open()
        val list = loggedOut.findViewById<RecyclerView>(R.id.recycler_view)
        list.texts()
        shadowOf(Looper.getMainLooper()).idle()
        // The row's fixed heading text is filtered out, leaving only the login prompt.
        assertEquals(listOf("ログインしてください"), ComposeNodes.texts(list.getChildAt(0)).filter { it != "アカウント" })
        // ComposeNodes.click returns whether a node with that text was found and clicked.
        assertTrue(ComposeNodes.click(list, "ログインしてください"))
        assertEquals(OneTapLoginViewActivity::class.java.name, shadowOf(loggedOut).nextStartedActivity.component?.className)

        // The same unsigned token shape as the tab editor test: a header, a payload expiring one
        // day from now, and a fixed signature part.
        fun enc(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val idToken = enc("""{"alg":"none"}""") + "." + enc("""{"sub":"user","exp":${System.currentTimeMillis() / 1000 + 86400}}""") + ".sig"
        LoginDataManager.getInstance().saveLogin(context, "user", idToken, TokenData("AT", System.currentTimeMillis() / 1000 + 3600, "RT", null))
        // The saved user info carries the nickname Taro, which the logged-in row must show.
        LoginDataManager.getInstance().saveUserInfo(context, UserInfoObject("""{"sub":"user","nickname":"Taro"}"""))
        DomainRegistry.getInstance().preferenceRepositories.boot().setCookieSynced(true)
        // A second open reinstalls the dispatcher and builds a new activity, which reads the saved
        // login.
        val loggedInActivity = open()
        val loggedIn = loggedInActivity.findViewById<RecyclerView>(R.id.recycler_view)
        loggedIn.texts()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Taro"), ComposeNodes.texts(loggedIn.getChildAt(0)).filter { it != "アカウント" })
        assertTrue(ComposeNodes.click(loggedIn, "Taro"))
        assertEquals(AccountManagementActivity::class.java.name, shadowOf(loggedInActivity).nextStartedActivity.component?.className)
    }
}
