/*
 * Exercises the region list inside SettingActivity. Picking a prefecture and then a city and
 * confirming the save must send the right requests and store the right values. The file also
 * covers the area row on the notification screen, a refused save, clearing the region history and
 * the current location row. One dispatcher set before each test records every request and answers
 * by path, so assertions read what the app sent after polling with waitUntil. clickRow and findRow
 * scroll the root fragment's RecyclerView one position at a time, so each row is bound before its
 * label is compared.
 */
package jp.co.weltalin.android.yjtop.setting.location

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.application.location.RegionCodeService
import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.common.location.LocationActivationActivity
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.Address
import jp.co.weltalin.android.yjtop.others.OthersActivity
import jp.co.weltalin.android.yjtop.setting.SettingActivity
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.yconnect.core.http.YConnectServer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowToast
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class LocationSettingTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Synchronised because the dispatcher adds from the server's threads while the test reads on
     * its own.
     */
    private val requests: MutableList<RecordedRequest> = Collections.synchronizedList(mutableListOf())
    /**
     * Set at the start of a test, before any request, to make every PUT fail.
     */
    private var refuseSave = false

    @Before
    fun serveTheRegions() {
        // The push opt-in asks the sign-in server for the user's guid first: a closed local port answers at once.
        YConnectServer.baseUrl = "http://127.0.0.1:1"
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                val path = request.requestUrl!!.encodedPath
                // Checked before the path, so a refused PUT fails whatever path it has.
                if (refuseSave && request.method == "PUT") return MockResponse().setResponseCode(500)
                return MockResponse().setBody(
                    when {
                        // Only an address list request with code 13 gets TOKYO's single entry; any
                        // other falls through to the generic ok body.
                        path == "/v1/address/list" && request.requestUrl!!.queryParameter("code") == "13" -> TOKYO
                        path == "/v1/locations" && request.method == "PUT" -> SAVED
                        path == "/v1/push/token" -> """{"ResultSet":{"Result":{"Token":"tok"}}}"""
                        else -> """{"ResultSet":{"Result":{"Status":"ok"}}}"""
                    }
                )
            }
        }
    }

    @After
    fun restoreSignInServer() {
        // YConnectServer.baseUrl is a shared setting that outlives the test, so it is set back to
        // null after each one.
        YConnectServer.baseUrl = null
    }

    @Test
    fun aRegionPickedFromTheDisasterLocationIsKeptAndSent() {
        val registry = DomainRegistry.init(ApplicationProvider.getApplicationContext())
        // Removes any cached push token before the screen opens, so the push flow cannot reuse one
        // cached by an earlier test.
        registry.diskCache.remove(PushService(registry).buildCacheKey(CachePolicy.PUSH_TOKEN)).blockingGet()
        val host = Robolectric.buildActivity(OthersActivity::class.java).setup().get()
        val settings = Robolectric.buildActivity(SettingActivity::class.java, SettingActivity.createIntent(host, 10)).setup().get()
        val locationText = { settings.findViewById<TextView>(R.id.disaster_location_text).text.toString() }
        // With nothing stored, the text is the empty-location string.
        assertEquals(settings.getString(R.string.setting_location_empty), locationText())

        settings.findViewById<View>(R.id.disaster_location_edit_button).performClick()
        // The prefecture row loads the city list for code 13 from the server. The city row then
        // opens the save_location confirmation.
        clickRow(settings, "東京都")
        clickRow(settings, "千代田区")
        val confirm = settings.supportFragmentManager.findFragmentByTag("save_location") as DialogFragment
        confirm.requireView().findViewById<View>(R.id.confirm).performClick()

        // Waits for the opt-in, then checks that the single PUT and the opt-in both carry 13101,
        // the code of the chosen city in TOKYO.
        waitUntil { requests.any { it.requestUrl!!.encodedPath == "/v1/push/optin" } }
        assertTrue(requests.single { it.method == "PUT" }.body.readUtf8().contains("13101"))
        assertTrue(requests.single { it.requestUrl!!.encodedPath == "/v1/push/optin" }.body.readUtf8().contains("areacode=13101"))
        waitUntil { settings.findViewById<TextView>(R.id.disaster_location_text) != null }
        assertEquals("千代田区", locationText())
        assertEquals("千代田区", registry.preferenceRepositories.location().getAreaName())
        // The saved city is also added to the region history.
        assertEquals(listOf("13101"), RegionCodeService(settings, registry).addressHistory.map { it.governmentCode })
    }

    @Test
    fun theNotificationsLocationRowShowsTheKeptAreaAndOpensTheDisasterLocation() {
        val registry = DomainRegistry.init(ApplicationProvider.getApplicationContext())
        // A stored area name alone is enough for the notification row to show it.
        registry.preferenceRepositories.location().setAreaName("千代田区")
        val host = Robolectric.buildActivity(OthersActivity::class.java).setup().get()
        val settings = Robolectric.buildActivity(SettingActivity::class.java, SettingActivity.createIntent(host, 3)).setup().get()
        val row = settings.findViewById<View>(R.id.container_select_location)
        assertEquals("千代田区", row.findViewById<TextView>(R.id.push_item_sub_title).text.toString())

        row.performClick()
        // Runs the navigation queued by the row click before the disaster location screen is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("千代田区", settings.findViewById<TextView>(R.id.disaster_location_text).text.toString())
    }

    @Test
    fun aRefusedSaveShowsItsMessageAndKeepsNoLocation() {
        // Set before the screen opens, so the save's PUT gets a 500.
        refuseSave = true
        val registry = DomainRegistry.init(ApplicationProvider.getApplicationContext())
        val host = Robolectric.buildActivity(OthersActivity::class.java).setup().get()
        // Id 0 opens straight on the region list, so this test needs no edit button.
        val settings = Robolectric.buildActivity(SettingActivity::class.java, SettingActivity.createIntent(host, 0)).setup().get()

        clickRow(settings, "東京都")
        clickRow(settings, "千代田区")
        (settings.supportFragmentManager.findFragmentByTag("save_location") as DialogFragment)
            .requireView().findViewById<View>(R.id.confirm).performClick()

        // Polls for that exact failure toast, since the save fails off the main thread.
        waitUntil { ShadowToast.getTextOfLatestToast() == settings.getString(R.string.msg_failure_save_location) }
        // A failed save leaves the area name empty and sends no opt-in.
        assertEquals("", registry.preferenceRepositories.location().getAreaName())
        assertTrue(requests.none { it.requestUrl!!.encodedPath == "/v1/push/optin" })
    }

    @Test
    fun aChosenRegionIsOfferedInTheHistoryUntilTheHistoryIsCleared() {
        val registry = DomainRegistry.init(ApplicationProvider.getApplicationContext())
        // Seeds the history with one address before the screen opens.
        RegionCodeService(ApplicationProvider.getApplicationContext(), registry)
            .saveAddressHistory(Address("千代田区", "東京都千代田区", "13101")).blockingAwait()
        val host = Robolectric.buildActivity(OthersActivity::class.java).setup().get()
        val settings = Robolectric.buildActivity(SettingActivity::class.java, SettingActivity.createIntent(host, 0)).setup().get()
        // Waits for the history entry to be listed once loaded.
        waitUntil { list(settings)?.let { findRow(it, "千代田区") } != null }

        // The history clear row is found by its label string, like any region row.
        clickRow(settings, settings.getString(R.string.setting_location_history_delete))
        val dialog = settings.supportFragmentManager.findFragmentByTag("history_clear") as DialogFragment
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Waits for the list to rebuild without the entry, then checks that the stored history is
        // empty too.
        waitUntil { findRow(list(settings)!!, "千代田区") == null }
        assertTrue(RegionCodeService(settings, registry).addressHistory.isEmpty())
    }

    @Test
    fun theCurrentLocationRowAsksForTheLocationPermissionFirst() {
        DomainRegistry.init(ApplicationProvider.getApplicationContext())
        val host = Robolectric.buildActivity(OthersActivity::class.java).setup().get()
        val settings = Robolectric.buildActivity(SettingActivity::class.java, SettingActivity.createIntent(host, 0)).setup().get()

        clickRow(settings, settings.getString(R.string.setting_location_current))

        // Starting LocationActivationActivity for a result is how the current location row asks
        // for the permission.
        val started = shadowOf(settings).nextStartedActivityForResult
        assertEquals(LocationActivationActivity::class.java.name, started.intent.component!!.className)
    }

    /**
     * Waits until the row exists, clicks it, then idles so the work the click queued runs.
     */
    private fun clickRow(settings: SettingActivity, text: String) {
        waitUntil { list(settings)?.let { findRow(it, text) } != null }
        findRow(list(settings)!!, text)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Null until the fragment's view exists, or when that view is not a RecyclerView, which lets
     * waitUntil try again.
     */
    private fun list(settings: SettingActivity) =
        settings.supportFragmentManager.findFragmentById(R.id.activity_setting_root)?.view as? RecyclerView

    /**
     * Visits each adapter position, scrolling and idling so its holder gets bound, since a
     * RecyclerView keeps views only for rows near the screen. Returns the first row whose label
     * matches, or null once every position has been checked.
     */
    private fun findRow(list: RecyclerView, text: String): View? {
        for (position in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idle()
            val row = list.findViewHolderForAdapterPosition(position)?.itemView
            if (row?.findViewById<TextView>(R.id.region_code_text)?.text?.toString() == text) return row
        }
        return null
    }

    private companion object {
        /**
         * One prefecture answer with a single city entry, 13101, that has no children.
         */
        const val TOKYO = """{"ResultSet":{"Result":{"address":"東京都","governmentCode":"13","totalResults":"1","updated":"",
            "entry":[{"address":"東京都千代田区","title":"千代田区","governmentCode":"13101","hasChild":"0"}]}}}"""
        /**
         * The answer to the save PUT: registered, holding the saved city.
         */
        const val SAVED = """{"isRegistered":true,"locations":[{"jis":"13101","areaName":"千代田区","landmarkName":null,"linkFlag":true}]}"""
    }
}
