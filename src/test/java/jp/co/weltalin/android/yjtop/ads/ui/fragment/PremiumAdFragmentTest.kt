/*
 * Adds PremiumAdFragment to a plain FragmentActivity and serves it one queued ad response. open()
 * enqueues the response, sets the server property and the premium unit id before the fragment is
 * committed, then waits until the fragment either hides its root or shows the image slot. The
 * tests then read the visibility of the root and of the four slots, and the unit id the request
 * carried.
 */
package jp.co.weltalin.android.yjtop.ads.ui.fragment

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The premium ad slot shows the ad the ad server gives it in the slot made for it, and hides itself without one. */
@RunWith(RobolectricTestRunner::class)
class PremiumAdFragmentTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        System.clearProperty("ads.server")
        server.shutdown()
    }

    /**
     * The order matters: the response, the server property and the unit id must exist before the
     * fragment is added, because it asks for its ad once it starts.
     */
    private fun open(adsJson: String): View {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET)
        server.enqueue(MockResponse().setBody(adsJson))
        System.setProperty("ads.server", server.url("/ads").toString())
        DomainRegistry.getInstance().preferenceRepositories.ad().setPremiumAdId("premium")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = PremiumAdFragment()
        // commitNow attaches the fragment synchronously, so requireView() below has a view.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val root = fragment.requireView()
        // The wait ends on either outcome: the root hidden when there is no ad, or the image slot
        // shown when an ad is present.
        waitUntil { root.visibility != View.VISIBLE || root.shown(R.id.ad_premium_before_scrolled) }
        return root
    }

    /**
     * Reads only the view's own visibility flag, not whether its parents are shown.
     */
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun showsTheAdItIsGiven() {
        val root = open("""[{"adId":"a1","templateId":"premium","imageUrl":"https://img.example/a1.png"}]""")

        assertEquals(View.VISIBLE, root.visibility)
        assertEquals(listOf(true, false, false, false), listOf(
            R.id.ad_premium_before_scrolled, R.id.ad_premium_auto_playing, R.id.ad_premium_in_banner_survey, R.id.ad_premium_carousel
        ).map { root.shown(it) })
        // The single request names the unit set above; parameters after the first '&' are ignored.
        assertEquals("/ads?adUnitId=premium", server.takeRequest().path!!.substringBefore('&'))
    }

    @Test
    fun hidesItselfWithoutAnAd() {
        val root = open("[]")

        // An empty list makes the fragment set its root to GONE, not INVISIBLE.
        assertEquals(View.GONE, root.visibility)
    }
}
