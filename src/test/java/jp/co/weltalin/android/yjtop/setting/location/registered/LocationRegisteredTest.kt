/*
 * Runs LocationRegisteredActivity, opened with st_local from a plain FragmentActivity host,
 * against a dispatcher that keeps the account's locations in stored. GETs of /v1/locations are
 * answered from stored. Each PUT goes through saved, which records the sent array in puts,
 * rebuilds stored with area names from AREAS and returns it, so later loads see what the app last
 * saved. registerTwo seeds both the local preferences and the server with two locations and then
 * empties puts, so puts holds only the PUTs the screen itself makes. Rows are found by label in
 * whichever RecyclerView the container fragment shows at that moment.
 */
package jp.co.weltalin.android.yjtop.setting.location.registered

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.Locations
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.yconnect.SignInTestSupport
import jp.co.weltalin.yconnect.core.http.YConnectServer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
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

/**
 * The registered locations (as the local tab and the life-tool strip open them): registering a location through the
 * region list, choosing the main one, deleting one in the editor; a failed load; signed out with none, the login request.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class LocationRegisteredTest {

    @get:Rule
    val api = ApiServerRule()

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Assigned in the Before method from DomainRegistry.init, so it is set before any test body
     * runs.
     */
    private lateinit var registry: DomainRegistry

    /** The account's locations on the server, as it answers them; a PUT replaces them. */
    @Volatile
    private var stored = JSONObject().put("isRegistered", false).put("locations", JSONArray())
    /**
     * Every array sent in a PUT, in order. registerTwo clears its own seeding call from it.
     */
    private val puts = mutableListOf<JSONArray>()
    /**
     * When set before opening, every request fails with 500.
     */
    private var refuseLoad = false

    @Before
    fun serveTheLocations() {
        registry = DomainRegistry.init(app)
        // The push opt-in asks the sign-in server for the user's guid first: a closed local port answers at once.
        YConnectServer.baseUrl = "http://127.0.0.1:1"
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl!!.encodedPath
                // Checked first, so while it is set every path fails, loads included.
                if (refuseLoad) return MockResponse().setResponseCode(500)
                val body = when {
                    // The locations array is read from the PUT's JSON body and passed through
                    // saved.
                    path == "/v1/locations" && request.method == "PUT" -> saved(JSONObject(request.body.readUtf8()).getJSONArray("locations"))
                    path == "/v1/locations" -> stored.toString()
                    path == "/v1/address/list" -> TOKYO
                    else -> """{"ResultSet":{"Result":{"Status":"ok"}}}"""
                }
                return MockResponse().setBody(body)
            }
        }
    }

    @After
    fun restoreSignInServer() {
        YConnectServer.baseUrl = null
    }

    /**
     * Synchronised on the test instance because both the server thread and registerTwo call it.
     * Each location keeps its jis and linkFlag and gets an areaName from AREAS and a null
     * landmarkName; for example jis 13102 with linkFlag false comes back as 13102, 中央区, null,
     * false.
     */
    private fun saved(locations: JSONArray): String = synchronized(this) {
        puts += locations
        val answer = JSONArray()
        for (i in 0 until locations.length()) {
            val location = locations.getJSONObject(i)
            answer.put(JSONObject().put("jis", location.getString("jis")).put("areaName", AREAS[location.getString("jis")])
                .put("landmarkName", JSONObject.NULL).put("linkFlag", location.getBoolean("linkFlag")))
        }
        stored = JSONObject().put("isRegistered", true).put("locations", answer)
        stored.toString()
    }

    /**
     * With signedIn true, a login for yid1 is stored before the activity is built.
     */
    private fun open(signedIn: Boolean = true): LocationRegisteredActivity {
        if (signedIn) SignInTestSupport().storeLogin("yid1")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        return Robolectric.buildActivity(LocationRegisteredActivity::class.java,
            LocationRegisteredActivity.createIntent(host, "st_local")).setup().get()
    }

    /**
     * The first location has linkFlag true, so 千代田区 starts as the main one.
     */
    private fun registerTwo() {
        val both = listOf(Locations.Location("13101", "千代田区", null, true), Locations.Location("13102", "中央区", null, false))
        registry.preferenceRepositories.location().saveLocations(both)
        // Passed through saved as well, so the server's stored answer matches the preferences.
        saved(JSONArray().put(JSONObject().put("jis", "13101").put("linkFlag", true)).put(JSONObject().put("jis", "13102").put("linkFlag", false)))
        puts.clear()
    }

    @Test
    fun aSignedInUserWithNoLocationRegistersOneThroughTheRegionListAndSeesItListed() {
        val activity = open()
        clickRow(activity, "東京都")
        clickRow(activity, "千代田区")
        (activity.supportFragmentManager.findFragmentByTag("save_location") as DialogFragment)
            .requireView().findViewById<View>(R.id.confirm).performClick()

        // Waits until the container shows LocationRegisteredFragment again and lists the new row.
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.container) is LocationRegisteredFragment && findRow(activity, "千代田区") != null }
        // single() also requires that exactly one PUT was sent.
        assertEquals("13101", puts.single().getJSONObject(0).getString("jis"))
        assertEquals(listOf("13101"), registry.preferenceRepositories.location().getLocationList().map { it.jis })
        assertEquals("千代田区", registry.preferenceRepositories.location().getAreaName())
    }

    @Test
    fun theMainLocationChosenFromTheListIsSentAndKept() {
        registerTwo()
        val activity = open()
        // The main location selector row is found by its label string.
        clickRow(activity, activity.getString(R.string.setting_location_main_select))
        clickRow(activity, "中央区")

        waitUntil { registry.preferenceRepositories.location().getAreaName() == "中央区" }
        val sent = puts.single()
        // The new main location is sent first, with linkFlag true.
        assertEquals("13102", sent.getJSONObject(0).getString("jis"))
        assertTrue(sent.getJSONObject(0).getBoolean("linkFlag"))
        // The chosen main location is also handed back to the caller in the MAIN_LOCATION result
        // extra.
        val result = shadowOf(activity).resultIntent.getSerializableExtra("MAIN_LOCATION") as Locations.Location
        assertEquals("13102", result.jis)
    }

    @Test
    fun aLocationDeletedInTheEditorIsSavedAndTheOtherBecomesTheMainOne() {
        registerTwo()
        val activity = open()
        // Clicking a listed location opens the editor, whose row 0 holds 13101, since deleting it
        // leaves 13102.
        clickRow(activity, "中央区")
        val editor = list(activity)
        waitUntil { editor.findViewHolderForAdapterPosition(0) != null }
        editor.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.delete_button).performClick()
        // The edit is saved through the toolbar menu's action_save item.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_save, 0)

        waitUntil { registry.preferenceRepositories.location().getLocationList().size == 1 }
        // The one remaining location, 13102, is the one sent and becomes the area name.
        assertEquals("13102", puts.single().getJSONObject(0).getString("jis"))
        assertEquals("中央区", registry.preferenceRepositories.location().getAreaName())
    }

    @Test
    fun theLocationTheEditorOpenedOnStaysHighlightedAfterTheRowAboveItIsDeleted() {
        registerTwo()
        val activity = open()
        clickRow(activity, "中央区")
        val editor = list(activity)
        waitUntil { editor.findViewHolderForAdapterPosition(0) != null }
        editor.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.delete_button).performClick()
        // the row is bound again, as scrolling does
        editor.adapter!!.notifyItemChanged(0)
        shadowOf(Looper.getMainLooper()).idle()

        // The editor was opened on 中央区. After the row above it is deleted and row 0 is bound
        // again, that row must still be activated.
        assertTrue(editor.findViewHolderForAdapterPosition(0)!!.itemView.isActivated)
    }

    @Test
    fun aFailedLoadShowsTheErrorView() {
        refuseLoad = true
        val activity = open()

        // The load fails off the main thread, so the test polls until the failure view is shown.
        waitUntil { activity.findViewById<View>(R.id.stateful_failure).isShown }
        assertEquals(activity.getString(R.string.failed_to_get_data),
            activity.findViewById<View>(R.id.stateful_failure).findViewById<TextView>(R.id.error_message).text.toString())
    }

    @Test
    fun signedOutWithNoLocationTheScreenAsksForALoginAndItsRefusalTellsWhy() {
        val activity = open(signedIn = false)
        // Signed out with nothing stored, the login dialog appears once the looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("location_login_force_dialog") as DialogFragment

        // Declining the login leads to the failed_add_location toast, and no PUT is sent.
        dialog.dialog!!.findViewById<View>(R.id.negative_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(activity.getString(R.string.failed_add_location), ShadowToast.getTextOfLatestToast())
        assertTrue(puts.isEmpty())
    }

    /**
     * The container's view is either the RecyclerView itself or a layout holding recycler_view,
     * depending on which fragment is shown.
     */
    private fun list(activity: LocationRegisteredActivity): RecyclerView {
        val view = activity.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
        return view as? RecyclerView ?: view.findViewById(R.id.recycler_view)
    }

    private fun clickRow(activity: LocationRegisteredActivity, text: String) {
        waitUntil { findRow(activity, text) != null }
        findRow(activity, text)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun findRow(activity: LocationRegisteredActivity, text: String): View? {
        // Returns null instead of throwing while the container has no fragment or view, so
        // waitUntil can keep polling.
        val list = activity.supportFragmentManager.findFragmentById(R.id.container)?.view?.let {
            it as? RecyclerView ?: it.findViewById(R.id.recycler_view)
        } ?: return null
        for (position in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idle()
            // Skips positions whose holder is still unbound.
            val row = list.findViewHolderForAdapterPosition(position)?.itemView ?: continue
            // Region list rows keep their label in region_code_text, and registered location rows
            // keep it in location_name.
            val label = row.findViewById<TextView>(R.id.region_code_text) ?: row.findViewById(R.id.location_name)
            if (label?.text?.toString() == text) return row
        }
        return null
    }

    private companion object {
        /**
         * The area names that saved gives each jis in its answer.
         */
        val AREAS = mapOf("13101" to "千代田区", "13102" to "中央区")
        const val TOKYO = """{"ResultSet":{"Result":{"address":"東京都","governmentCode":"13","totalResults":"1","updated":"",
            "entry":[{"address":"東京都千代田区","title":"千代田区","governmentCode":"13101","hasChild":"0"}]}}}"""
    }
}
