/*
 * Runs HomeActivity with the bucket preference the experiment reads already set, against a mock
 * API. The API answers the pickup ranking path with two words and every other path with an empty
 * JSON object. setUp resets the EventBus default instance, stores the bucket, agrees to the terms
 * and marks the startup as done, all before Home is built. The test reads the words from the
 * pane's word_box, taps the second word and checks the search query on the started intent.
 * tearDown walks the activity through pause, stop and destroy, and stops Koin.
 */
package jp.co.weltalin.android.yjtop.pickup

import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** In the experiment's bucket, Home's pickup ranking shows the server's words; a tapped word is searched in the browser screen. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class PickupRankingTest {

    @get:Rule
    val api = ApiServerRule()
    /**
     * The controller is kept so tearDown can end the activity; it stays null if the test fails
     * before building Home.
     */
    private var home: ActivityController<HomeActivity>? = null

    @Before
    fun setUp() {
        // Nulling the private static defaultInstance makes EventBus.getDefault() build a new bus,
        // so subscribers from an earlier test's activity are not carried over.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                if (request.requestUrl!!.encodedPath == "/v1/search/pickupRanking") """{"PickUpBurstRanking":{"Result":[{"Title":"桜"},{"Title":"花火"}]}}"""
                else "{}"
            )
        }
        // commit() writes the value synchronously, so it is stored before Home reads it; 0 is
        // MODE_PRIVATE.
        ApplicationProvider.getApplicationContext<android.app.Application>().getSharedPreferences("bucket", 0).edit()
            .putString("mfn_2500", "A013").commit()
        AgreementUtils.agree(ApplicationProvider.getApplicationContext())
        // The registry is made after the server setting, as a start with the setting makes it.
        DomainRegistry.init(ApplicationProvider.getApplicationContext()).preferenceRepositories.startup().setStartupChecked(true)
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false)
    }

    @After
    fun tearDown() {
        // Safe calls skip the teardown when Home was never built.
        home?.pause()?.stop()?.destroy()
        stopKoin()
    }

    /**
     * word_box is looked up again on each call, and each of its children is cast to TextView.
     */
    private fun words(pane: View): List<TextView> =
        (0 until (pane.findViewById<ViewGroup>(R.id.word_box)).childCount).map { pane.findViewById<ViewGroup>(R.id.word_box).getChildAt(it) as TextView }

    @Test
    fun homeShowsTheServedWordsAndATapSearchesIt() {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val activity = home!!.get()
        val pane = activity.findViewById<View>(R.id.home_pane_pickup_ranking)
        // The wait ends when the first slot becomes visible, which is the sign the served words
        // are shown.
        waitUntil { words(pane)[0].visibility == View.VISIBLE }
        // Only visible slots are compared, in the server's order.
        assertEquals(listOf("桜", "花火"), words(pane).filter { it.visibility == View.VISIBLE }.map { it.text.toString() })
        assertTrue(pane.isShown)

        // Index 1 is the second served word.
        words(pane)[1].performClick()
        val opened = Uri.parse(shadowOf(activity).nextStartedActivity.dataString)
        // The word goes to the p query parameter, and fr carries a fixed value for this entry
        // point.
        assertEquals("花火", opened.getQueryParameter("p"))
        assertEquals("yjapp3_and_hp_krank", opened.getQueryParameter("fr"))
    }
}
