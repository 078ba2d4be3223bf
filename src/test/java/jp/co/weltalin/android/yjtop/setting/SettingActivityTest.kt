/*
 * Drives SettingActivity under Robolectric. Each test opens the activity with an id through
 * createIntent from a set-up OthersActivity host, taps rows, and checks that the taps change the
 * preference repositories, survive a rebuilt activity, and show up in the list. The open helper
 * builds and sets up a fresh controller. The reopen helper takes that controller through pause,
 * stop and destroy before opening again, so the reopened screen can only get its state from what
 * was stored. Network answers come from the ApiServerRule server or, for the account row, from the
 * sign-in support server. Tests idle the main looper or poll with waitUntil before asserting on
 * work that runs later.
 */
package jp.co.weltalin.android.yjtop.setting

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser2.bookmark3.YJABookmark3Manager
import jp.co.weltalin.android.yjtop.domain.util.DateTime
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.TabletOrientation
import jp.co.weltalin.android.yjtop.others.OthersActivity
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Rule
import jp.co.weltalin.android.yjtop.provider.YJABookmark3DBHelper
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.yconnect.SignInTestSupport
import jp.co.weltalin.android.yjtop.stream2.nextRequest

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SettingActivityTest {

    /**
     * Only the bookmark upload test sets a dispatcher on this rule's server and reads the requests
     * it recorded.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * A getter rather than a stored value, so each use reads the repositories of whatever
     * DomainRegistry instance is current at that moment, including after a test calls
     * DomainRegistry.init.
     */
    private val preferences get() = DomainRegistry.getInstance().preferenceRepositories

    /**
     * The intent comes from SettingActivity.createIntent with a set-up OthersActivity as its
     * context. The controller is returned so a test can still pause, resume or destroy the
     * activity.
     */
    private fun open(id: Int): ActivityController<SettingActivity> {
        val host = Robolectric.buildActivity(OthersActivity::class.java).setup().get()
        return Robolectric.buildActivity(SettingActivity::class.java, SettingActivity.createIntent(host, id)).setup()
    }

    /**
     * Ends the old activity's whole lifecycle before building a new one for the id. The new
     * screen's checked states can then only come from stored values, not from views the old
     * activity kept. Returns the activity, not a controller.
     */
    private fun ActivityController<SettingActivity>.reopen(id: Int): SettingActivity {
        pause().stop().destroy()
        return open(id).get()
    }

    @Test
    fun theListShowsTheSignedInUsersNameAfterASignInAndTheFidoRowWhereTheDeviceCanUseIt() {
        // SignInTestSupport owns its own server for the sign-in calls. The finally block below
        // tears it down even when an assertion fails.
        val signIn = SignInTestSupport()
        signIn.setUpServer()
        try {
            // Only attribute requests get a body, with nickname Taro, and every other path gets
            // 404. The name row can therefore only show Taro through the attribute call.
            signIn.server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) =
                    if (request.path!!.startsWith("/yconnect/v2/attribute")) MockResponse().setBody("""{"sub":"yid1","nickname":"Taro"}""")
                    else MockResponse().setResponseCode(404)
            }
            // Turns on the secure lock screen feature before the screen is built. The asserts
            // below show the FIDO row still stays hidden until a login is stored.
            shadowOf(signIn.context.packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_SECURE_LOCK_SCREEN, true)
            val screen = open(-1)
            val list = screen.get()
            assertTrue(list.findViewById<View>(R.id.account_default_row).isShown)
            assertFalse(list.findViewById<View>(R.id.account_value_row).isShown)
            assertFalse(list.findViewById<View>(R.id.account_fido_row).isShown)

            // The login is stored only after the signed-out checks. Pause and resume then make the
            // list load its account rows again.
            signIn.storeLogin("yid1")
            screen.pause().resume()
            val name = list.findViewById<TextView>(R.id.account_value_row)
            // The nickname arrives from the mock server off the main thread, so the test polls
            // until the row is shown instead of idling the looper once.
            signIn.waitUntil { name.isShown }

            assertEquals("Taro", name.text.toString())
            assertFalse(list.findViewById<View>(R.id.account_default_row).isShown)
            assertTrue(list.findViewById<View>(R.id.account_fido_row).isShown)
        } finally {
            signIn.tearDownServer()
        }
    }

    @Test
    fun aChosenFontSizeIsKeptForTheFeed() {
        // The chosen size is already in the setting preferences right after the click, before any
        // teardown.
        val screen = open(15)
        screen.get().findViewById<RadioButton>(R.id.setting_font_size_large).performClick()
        assertEquals(FontSizeType.LARGE, preferences.setting().getFontSizeType())

        // The rebuilt screen must check the large radio and uncheck the default one from the
        // stored value alone.
        val reopened = screen.reopen(15)
        assertTrue(reopened.findViewById<RadioButton>(R.id.setting_font_size_large).isChecked)
        assertFalse(reopened.findViewById<RadioButton>(R.id.setting_font_size_default).isChecked)
    }

    @Test
    fun aSearchSwitchTurnedOffIsKeptForTheSearchScreen() {
        // Suggestions start enabled, so the click below is what turns them off.
        assertTrue(preferences.search().isSuggestEnabled())
        val screen = open(1)
        // The click goes to the row view, not to its check box, and that is enough to toggle the
        // suggest preference.
        screen.get().findViewById<View>(R.id.setting_search_suggest).performClick()
        assertFalse(preferences.search().isSuggestEnabled())

        val reopened = screen.reopen(1)
        assertFalse(reopened.findViewById<CheckBox>(R.id.setting_search_suggest_check).isChecked)
        // The history box staying checked shows that only the suggest setting changed.
        assertTrue(reopened.findViewById<CheckBox>(R.id.setting_search_history_check).isChecked)
    }

    @Test
    fun aChosenTabletOrientationIsKeptAndShownInTheList() {
        val screen = open(12)
        screen.get().findViewById<RadioButton>(R.id.setting_tablet_orientation_landscape).performClick()
        // Runs the main-thread work queued by the click before the preference is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(TabletOrientation.LANDSCAPE, preferences.setting().getTabletOrientation())

        // Reopens on the list (-1) rather than on id 12, so the orientation value text is read
        // from the list row.
        val list = screen.reopen(-1)
        assertEquals("横", list.findViewById<TextView>(R.id.tablet_orientation_value).text.toString())
    }

    @Test
    fun aSearchShortcutAddedFromTheShortcutSettingIsPinnedAndShownAsAdded() {
        val screen = open(16)
        val search = screen.get().findViewById<View>(R.id.search_shortcut_item)
        assertTrue(search.findViewById<View>(R.id.add_button).isShown)

        // After the add click, pause and resume make the item check the pinned shortcuts again.
        // That check turns the add button into the already added label.
        search.findViewById<View>(R.id.add_button).performClick()
        screen.pause().resume()

        // single() fails if the click pinned no shortcut or more than one.
        val pinned = screen.get().getSystemService(android.content.pm.ShortcutManager::class.java).pinnedShortcuts.single()
        assertEquals("search", pinned.id)
        assertEquals("widget_text", pinned.intent!!.getStringExtra("event"))
        assertTrue(search.findViewById<View>(R.id.already_added).isShown)
        assertFalse(search.findViewById<View>(R.id.add_button).isShown)
    }

    @Test
    fun aScreenOpenedByItsIdShowsItsTitle() {
        val screen = open(16).get()
        assertEquals(screen.getString(R.string.settings_headline_shortcut_widget),
            screen.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title.toString())
    }

    @Test
    fun theSystemsNotificationPreferencesOpenTheNotificationSettingsAndAnUnknownIdTheList() {
        // An intent with only the notification preferences category and no setting id, in the form
        // the system uses to open an app's notification settings.
        val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        val fromSystem = android.content.Intent(context, SettingActivity::class.java)
            .addCategory(android.app.Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, fromSystem).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The fragment in the root container shows which settings screen the activity chose.
        assertTrue(settings.supportFragmentManager.findFragmentById(R.id.activity_setting_root)
            is jp.co.weltalin.android.yjtop.setting.notification.NotificationSettingFragment)

        // An id with no matching screen falls back to the settings list fragment.
        val unknown = open(99).get()
        assertTrue(unknown.supportFragmentManager.findFragmentById(R.id.activity_setting_root) is SettingFragment)
    }

    @Test
    fun theBrowserRowOpensTheBrowserSettingsWhichDeleteTheHistoryAndTheDeviceBookmarksOnConfirmation() {
        val registry = DomainRegistry.getInstance()
        // blockingAwait makes sure the history row is written before the screen is opened and
        // later counts it.
        registry.historyRepository.insertBrowserHistory("Page", "https://example.jp/1", DateTime(System.currentTimeMillis())).blockingAwait()
        val bookmarks = YJABookmark3Manager.getInstance()
        // The bookmark is added with no icon bytes, directly under the root folder.
        bookmarks.addBookmark("Mark", "https://example.jp/2", null as ByteArray?, YJABookmark3Manager.ROOT_ID)
        // Opened with 99, which the previous test shows lands on the list. The browser row then
        // leads into the browser settings inside the same activity.
        val settings = open(99).get()
        settings.findViewById<View>(R.id.browser_row).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Each delete asks for confirmation first. The positive button of the latest dialog
        // confirms, and idling lets the deletion run before the next step.
        settings.findViewById<View>(R.id.history_delete_text).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        settings.findViewById<View>(R.id.bookmark_delete_layout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // A history count of zero and a missing bookmark URL show that both confirmations took
        // effect.
        assertEquals(0L, registry.historyRepository.observeBrowserHistoryCount().blockingFirst())
        assertFalse(bookmarks.existBookmark("https://example.jp/2"))
    }

    @Test
    fun theBrowserHistorySwitchIsKeptAcrossARestart() {
        val screen = open(2)
        // Tapping the layout switches history recording off at once, before any teardown.
        screen.get().findViewById<View>(R.id.history_status_layout).performClick()
        assertFalse(preferences.browser().isHistoryEnabled())

        assertFalse(screen.reopen(2).findViewById<CheckBox>(R.id.history_status_checkbox).isChecked)
    }

    @Test
    fun theBrowserSettingsSaveTheDeviceBookmarksToTheAccount() {
        DomainRegistry.init(androidx.test.core.app.ApplicationProvider.getApplicationContext())
        // GET requests get a BulkStatus of 0 and every other method a BulkId, both with Status
        // 200. The success toast checked below is what the upload shows for these answers.
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                if (request.method == "GET") """{"Status":{"BulkStatus":0,"ErrorId":[],"Status":200,"Message":"OK"}}"""
                else """{"Status":{"BulkId":"b1","ErrorId":[],"Status":200,"Message":"OK"}}""")
        }
        // Writes the row straight into the Bookmark table of the device database, not through
        // YJABookmark3Manager.
        YJABookmark3DBHelper.getInstance().writableDatabase.insert("Bookmark", null,
            android.content.ContentValues().apply { put("title", "Mark"); put("url", "https://example.jp/3") })
        val settings = open(2).get()

        settings.findViewById<View>(R.id.browser_settings_sync_text).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // The upload runs off the main thread, so the test waits for any toast before comparing
        // its text.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(settings.getString(R.string.bookmark_upload_success), ShadowToast.getTextOfLatestToast())
        // Drains every request the server recorded, in the order they arrived.
        val requests = List(api.server.requestCount) { api.server.nextRequest()!! }
        // The failure message lists every path with its body, so a missing bulk POST shows what
        // was sent instead.
        assertTrue(requests.map { it.path + " " + it.body.readUtf8() }.toString(), requests.any { it.method == "POST" && it.path!!.contains("v1/bookmark/bulk") })
    }
}
