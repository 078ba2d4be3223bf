/*
 * Robolectric tests drive the tool setting screen against the mock API server. open() scripts the
 * tool list and the favourite-save answer, can store a login, clears the tool cache and starts the
 * activity. The helpers poll the main looper until a page's RecyclerView lays out an expected
 * number of rows, tap rows by adapter position and answer the AlertDialogFragment the screen
 * shows. Every request body sent to the favourite path is kept in saved, so a test can read the
 * comma-joined ids the save sent, or see that nothing was sent.
 */
package jp.co.weltalin.android.yjtop.toollist

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.toollist.ToolListService
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.analysis.ApiErrorLog
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.android.yjtop.toollist.adapter.ToolPreviewAdapter
import jp.co.weltalin.android.yjtop.toollist.fragment.ToolEditDialogFragment
import jp.co.weltalin.android.yjtop.toollist.fragment.ToolEditFragment
import jp.co.weltalin.android.yjtop.toollist.fragment.ToolSortFragment
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import jp.co.weltalin.yconnect.core.oauth2.TokenData
import jp.co.weltalin.yconnect.data.LoginDataManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.util.concurrent.TimeUnit

/** Tool settings from the strip: the served tools are added, removed and saved as the favourites. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class ToolSettingActivityTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * api.server is the mock server; each open() replaces its dispatcher.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * Bodies of the favourite requests in the order they arrived; it stays empty when no save
     * reached the server.
     */
    private val saved = mutableListOf<String>()

    /**
     * One tool's JSON: Title is "T" plus the id and Slk is "s" plus the id, so tool("5", 0) reads
     * "T5" and "s5". Order 0 marks a tool that is not yet chosen. The icon is served by the mock
     * server.
     */
    private fun tool(id: String, order: Int) =
        """{"Id":"$id","SelectedOrder":$order,"Title":"T$id","UnionScheme":"","ApkName":"","Url":"https://t.example/","Icon":"${api.server.url("/icon.png")}","Slk":"s$id"}"""

    /**
     * favoriteAnswer is the response to every save. The default loggedIn stores a login first;
     * false leaves the login store untouched.
     */
    private fun open(favoriteAnswer: MockResponse, loggedIn: Boolean = true): ToolSettingActivity {
        // Four chosen main tools (1 to 4) and one genre "Life" holding tool 5, with capacity 20.
        val tools = """{"Lifetool":{"MaxCapacity":20,"MainTools":[${tool("1", 1)},${tool("2", 2)},${tool("3", 3)},${tool("4", 4)}],
            "AllTools":[{"Genre":"Life","GenreTools":[${tool("5", 0)}]}]},"Skin":[]}"""
        // Paths are matched without their query. Any other path gets an empty JSON object.
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/v4/personal/tools" -> MockResponse().setBody(tools)
                "/v1/lifetool/favorite" -> favoriteAnswer.also { saved += request.body.readUtf8() }
                else -> MockResponse().setBody("{}")
            }
        }
        if (loggedIn) {
            // URL-safe Base64 with no padding and no line breaks, as the parts of a JWT are
            // written.
            fun enc(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            // An ID token whose header and payload are the JSON shown, with an exp one day after
            // now (86400 s). Its third part is the literal "sig".
            val idToken = enc("""{"alg":"none"}""") + "." + enc("""{"sub":"user","exp":${System.currentTimeMillis() / 1000 + 86400}}""") + ".sig"
            // Access token "AT" expires an hour (3600 s) from now; the refresh token is "RT".
            LoginDataManager.getInstance().saveLogin(context, "user", idToken, TokenData("AT", System.currentTimeMillis() / 1000 + 3600, "RT", null))
        }
        // Run before the activity starts, so that no tool list cached by an earlier test is left.
        ToolListService(DomainRegistry.init(context), ApiErrorLog()).clearCache()
        // createIntent needs an Activity; a plain Activity is built only to supply one.
        val intent = ToolSettingActivity.createIntent(Robolectric.buildActivity(android.app.Activity::class.java).get(), ToolSettingActivity.From.LIFETOOL)
        return Robolectric.buildActivity(ToolSettingActivity::class.java, intent).setup().get()
    }

    /** A page's list once it shows [rows] rows, laid out. */
    private inline fun <reified T : Fragment> page(activity: ToolSettingActivity, rows: Int): RecyclerView {
        // Assigned inside the poll and returned once the condition holds.
        lateinit var list: RecyclerView
        waitUntil {
            // Each poll advances the main looper by 100 ms, so posted work and fragment
            // transactions run.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            // The pages are child fragments of the activity's fragments, one level down; the first
            // of type T is taken.
            val page = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<T>().firstOrNull()
            // Polls again while the page has no view yet, or its root is not a RecyclerView.
            list = page?.view as? RecyclerView ?: return@waitUntil false
            // Off screen the list has no size. A fixed 1080 x 1920 measure and layout makes it
            // bind rows, and childCount counts only the rows that fit in that height.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            list.childCount == rows
        }
        return list
    }

    /** The add page: the main tools 1-4 (checked) under their title, then the Life section with 5. */
    private fun addPage(activity: ToolSettingActivity) = page<ToolEditFragment>(activity, 7)

    /**
     * The titles in the preview adapter's current list, in display order.
     */
    private fun previewTitles(activity: ToolSettingActivity) =
        (activity.findViewById<RecyclerView>(R.id.recycler_view).adapter as ToolPreviewAdapter).currentList.map { it.title }

    private fun tap(list: RecyclerView, position: Int) {
        // The `!!` fails if the row at this adapter position is not laid out. Idling afterwards
        // runs what the click posted.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun answerDialog(activity: ToolSettingActivity, button: Int): AlertDialog {
        lateinit var dialog: AlertDialogFragment
        // Polls until an AlertDialogFragment is among the activity's fragments.
        waitUntil { activity.supportFragmentManager.fragments.filterIsInstance<AlertDialogFragment>().firstOrNull()?.also { dialog = it } != null }
        val alert = dialog.dialog as AlertDialog
        // button is a DialogInterface button constant. The AlertDialog is returned so the caller
        // can read its title.
        alert.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return alert
    }

    @Test
    fun anAddedAndARemovedToolAreSavedAsTheFavouritesAndTheScreenCloses() {
        // The save answers success with an empty Favorite list.
        val activity = open(MockResponse().setBody("""{"Status":"success","Message":"","Favorite":[]}"""))
        val list = addPage(activity)
        // The preview label counts the four chosen main tools.
        assertEquals("プレビュー（4個）", activity.findViewById<TextView>(R.id.preview_text).text.toString())

        // Row 0 is the title, so rows 1 to 4 hold T1 to T4 and row 6 holds T5, the last of the
        // seven rows.
        tap(list, 6) // adds T5
        tap(list, 1) // removes T1
        waitUntil { previewTitles(activity) == listOf("T2", "T3", "T4", "T5") }

        shadowOf(activity).clickMenuItem(R.id.menu_save)
        assertEquals("編集内容を保存しますか？", answerDialog(activity, DialogInterface.BUTTON_POSITIVE).findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        waitUntil { saved.isNotEmpty() }
        // The body is form-encoded: %2C is a comma, so the first field is id=2,3,4,5.
        // substringBefore drops any later fields.
        assertEquals("id=2%2C3%2C4%2C5", saved[0].substringBefore("&"))
        // After a successful save the ToolEditDialogFragment is shown before the screen closes.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("ToolEditDialogFragment") is ToolEditDialogFragment }
        // Each poll advances the clock by two seconds until the activity finishes.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS); activity.isFinishing }
    }

    @Test
    fun withFewerThanFourToolsBackOffersOnlyToLeaveWithoutSaving() {
        // Removing T1 leaves three tools. A save would get an empty 200, but none must be sent.
        val activity = open(MockResponse())
        tap(addPage(activity), 1)
        activity.onBackPressedDispatcher.onBackPressed()

        // The dialog's title is "not enough tools". Its negative button leaves the screen, and
        // saved stays empty because nothing was posted.
        assertEquals("ツールが足りません", answerDialog(activity, DialogInterface.BUTTON_NEGATIVE).findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertTrue(activity.isFinishing)
        assertTrue(saved.isEmpty())
    }

    @Test
    fun aToolUncheckedOnTheSortTabGoesWhenTheTabIsLeft() {
        val activity = open(MockResponse())
        addPage(activity)
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        // Tab 1 is the sort page. Its five rows are a header and T1 to T4.
        tabs.getTabAt(1)!!.select()
        val sort = page<ToolSortFragment>(activity, 5)

        // Row 1 is T1 under the header.
        tap(sort, 1) // unchecks T1: it stays on the tab, out of the preview
        waitUntil { previewTitles(activity) == listOf("T2", "T3", "T4") }
        // T1 is still a row on this tab: five items.
        assertEquals(5, sort.adapter!!.itemCount)
        tabs.getTabAt(0)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        // Once another tab is selected, the unchecked T1 is dropped: four items.
        assertEquals(4, sort.adapter!!.itemCount)
    }

    @Test
    fun aRefusedSaveShowsWhyAndTheScreenStays() {
        // Every save is answered with HTTP 500.
        val activity = open(MockResponse().setResponseCode(500))
        tap(addPage(activity), 6)
        shadowOf(activity).clickMenuItem(R.id.menu_save)
        answerDialog(activity, DialogInterface.BUTTON_POSITIVE)

        lateinit var dialog: ToolEditDialogFragment
        waitUntil { (activity.supportFragmentManager.findFragmentByTag("ToolEditDialogFragment") as? ToolEditDialogFragment)?.also { dialog = it } != null }
        // The failed save is shown in the dialog's content_layout. Exactly one request went out,
        // and the screen stays open.
        waitUntil { dialog.dialog!!.findViewById<View>(R.id.content_layout).visibility == View.VISIBLE }
        assertEquals(1, saved.size)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun loggedOutTheScreenAsksToLogIn() {
        // No login is stored, so the screen shows its login button; tapping it starts another
        // activity.
        val activity = open(MockResponse(), loggedIn = false)
        activity.findViewById<View>(R.id.tool_setting_login_button).performClick()
        assertTrue(shadowOf(activity).nextStartedActivity != null)
    }
}
