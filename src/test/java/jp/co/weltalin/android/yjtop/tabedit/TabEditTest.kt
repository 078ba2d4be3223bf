/*
 * Runs the tab editor against a mock server that stores every PUT body and answers every other
 * request with a fixed tab list. The list has setting tabs all and news, and tabs news, all and
 * sports, with sports unchecked. setUp points the API at the server and saves a login with
 * unexpired tokens before the domain registry is made. The first test edits through
 * TabEditActivity and checks the saved order and the editor's closing. The second drives
 * TabEditAdapter directly to check its ordering, toggling and restore rules.
 */
package jp.co.weltalin.android.yjtop.tabedit

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.android.yjtop.tabedit.adapter.TabEditAdapter
import jp.co.weltalin.android.yjtop.tabedit.fragment.TabEditDialogFragment
import jp.co.weltalin.android.yjtop.tabedit.fragment.TabEditLoginFragment
import jp.co.weltalin.yconnect.core.oauth2.TokenData
import jp.co.weltalin.yconnect.data.LoginDataManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class TabEditTest {
    /**
     * Each test instance has its own server, and tearDown shuts it down.
     */
    private val server = MockWebServer()
    /**
     * Bodies of PUT requests in arrival order, filled on the server's thread and polled from the
     * test thread.
     */
    private val saved = mutableListOf<String>()

    /**
     * Builds one Tabs entry whose Name equals its id, so shown names match ids.
     */
    private fun tab(id: String, checked: Boolean) =
        """{"Id":"$id","ImageUrl":"","IsChecked":$checked,"Name":"$id","RectangleImageUrl":"","UltId":"u"}"""

    private fun settingTab(id: String) =
        """{"AdUnitId":null,"EditorsPicksTimelineId":null,"Id":"$id","Name":"$id","UltId":"u","TabVersion":1,"ErrorText":null,"ErrorImageUrl":null}"""

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            // Only the method is matched, so any non-PUT request on any path gets the tab list.
            override fun dispatch(request: RecordedRequest) = when (request.method) {
                "PUT" -> MockResponse().also { saved += request.body.readUtf8() }
                else -> MockResponse().setBody("""{"SettingTabs":[${settingTab("all")},${settingTab("news")}],""" +
                    """"Tabs":[${tab("news", true)},${tab("all", true)},${tab("sports", false)}]}""")
            }
        }
        System.setProperty("yjtop.apiUrl", server.url("/").toString())
        val context = ApplicationProvider.getApplicationContext<Context>()
        // enc gives unpadded, unwrapped URL-safe Base64 of a string's bytes.
        fun enc(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        // The token joins a header, a payload whose exp is one day after now in seconds, and a
        // fixed signature part, with dots.
        val idToken = enc("""{"alg":"none"}""") + "." + enc("""{"sub":"user","exp":${System.currentTimeMillis() / 1000 + 86400}}""") + ".sig"
        // The access token expires an hour from now (now in seconds + 3600).
        LoginDataManager.getInstance().saveLogin(context, "user", idToken, TokenData("AT", System.currentTimeMillis() / 1000 + 3600, "RT", null))
        // The registry is made after the server setting, as a start with the setting makes it.
        DomainRegistry.init(context)
    }

    @After
    fun tearDown() {
        System.clearProperty("yjtop.apiUrl")
        server.shutdown()
    }

    @Test
    fun editedTabsAreSavedAndTheEditorCloses() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val activity = Robolectric.buildActivity(TabEditActivity::class.java,
            TabEditActivity.createIntent(context, TabEditActivity.From.TUTORIAL)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list_tab_edit_recycler_view)
        val count = activity.findViewById<TextView>(R.id.count_text)
        // Waits until the adapter holds all three tabs and three rows are laid out, so getChildAt
        // below finds them.
        waitUntil { list.adapter!!.itemCount == 3 && list.childCount == 3 }
        // Two of the three tabs are checked in the answer, so the count starts at 2.
        assertEquals("2", count.text.toString())
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.tab_edit_container) as TabEditLoginFragment
        // Finishing is off before any edit is made.
        assertFalse(fragment.isFinishEnabled())

        // Show sports, then take news out and back in: it moves behind sports.
        list.getChildAt(2).performClick()
        list.getChildAt(0).performClick()
        list.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the clicks, three tabs are shown, the two from the answer plus sports, and
        // finishing is enabled.
        assertEquals("3", count.text.toString())
        assertTrue(fragment.isFinishEnabled())

        // Clicking the toast_add menu item starts the save, which reaches the server as a PUT.
        shadowOf(activity).clickMenuItem(R.id.toast_add)
        waitUntil { saved.isNotEmpty() }
        // The tabIds array of the first PUT body is read back, in order, into a list.
        assertEquals(listOf("all", "sports", "news"),
            JSONObject(saved[0]).getJSONArray("tabIds").let { ids -> List(ids.length()) { ids.getString(it) } })
        // Waits until the dialog is attached under the tag TabEditDialogFragment.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("TabEditDialogFragment") is TabEditDialogFragment }
        // The save's answer comes in on another thread: the clock moves on until the editor closes.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS); activity.isFinishing }
    }

    @Test
    fun theAllTabStaysFirstAndShown() {
        val counts = mutableListOf<Int>()
        // The listener records every selected count, so the effect of each toggle can be checked
        // in order.
        val adapter = TabEditAdapter(object : TabEditAdapter.Listener {
            override fun onNumberSelected(count: Int) { counts += count }
            override fun onEditRequested() = Unit
        })
        // Short builders: t makes a Tab named after its id with the given check state, and s makes
        // a SettingTab that carries the id.
        fun t(id: String, checked: Boolean) = StreamTabs.Tab(id, "", checked, id, "", "u")
        fun s(id: String) = StreamTabs.SettingTab("", 0, id, id, "u", 1, "", "")
        // Shown in the setting tabs' order, the all tab first wherever the server puts it.
        val tabs = StreamTabs(listOf(s("sports"), s("news"), s("all")), listOf(t("news", true), t("sports", true), t("all", true), t("ent", false)))
        // ent is unchecked and has no setting tab. With no prior state, the checked tabs follow
        // the setting order.
        adapter.setTabs(tabs, null)
        // Expected: setting order sports, news, with all moved first, and unchecked ent left out.
        assertEquals(listOf("all", "sports", "news"), adapter.getEditedTabs())
        adapter.toggle("all")
        adapter.toggle("sports")
        // Toggling all leaves it shown, and toggling sports hides it, leaving all and news.
        assertEquals(listOf("all", "news"), adapter.getEditedTabs())
        // One count per toggle: 3 after the all toggle, since all stays shown, then 2 once sports
        // is hidden.
        assertEquals(listOf(3, 2), counts)

        // A kept edit comes back over the reloaded tabs, without tabs no longer offered.
        val state = Bundle().apply { putStringArrayList("TabEditAdapter_ShownIds", arrayListOf("gone", "news", "all")) }
        // The kept edit is read from TabEditAdapter_ShownIds. The id gone matches no tab, so only
        // news and all are kept.
        adapter.restoreInstanceState(state)
        // The restored edit is applied by this setTabs call. It gives all then news, since all
        // stays first whatever order was kept.
        adapter.setTabs(tabs, null)
        assertEquals(listOf("all", "news"), adapter.getEditedTabs())
    }
}
