package jp.co.weltalin.android.yjtop.pickup

import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.YJAApplication
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.HomeScreen
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.util.concurrent.TimeUnit

/** In the experiment's bucket, the pickup ranking shows the server's words; a tapped word is searched in the browser screen. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class PickupRankingTest {

    class Host : FragmentActivity(), ScreenProvider<HomeScreen> {
        override fun getScreen() = HomeScreen()
    }

    private val server = MockWebServer()

    @After
    fun tearDown() {
        System.clearProperty(YJAApplication.API_URL_PROPERTY)
        server.shutdown()
        stopKoin()
    }

    @Test
    fun wordsShownAndSearched() {
        server.enqueue(MockResponse().setBody("""{"PickUpBurstRanking":{"Result":[{"Title":"桜"},{"Title":"花火"}]}}"""))
        System.setProperty(YJAApplication.API_URL_PROPERTY, server.url("/").toString())
        ApplicationProvider.getApplicationContext<YJAApplication>().getSharedPreferences("bucket", 0).edit()
            .putString("mfn_2500", "A013").commit()
        // The registry is made after the server setting, as a start with the setting makes it.
        DomainRegistry.init(ApplicationProvider.getApplicationContext())

        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        val fragment = PickupRankingFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val end = System.currentTimeMillis() + 5000
        while (fragment.wordViews[0].visibility != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals("/v1/search/pickupRanking", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        assertEquals(listOf("桜", "花火"), fragment.wordViews.filter { it.visibility == View.VISIBLE }.map { it.text.toString() })

        fragment.wordViews[1].performClick()
        val opened = Uri.parse(shadowOf(activity).nextStartedActivity.dataString)
        assertEquals("花火", opened.getQueryParameter("p"))
        assertEquals("yjapp3_and_hp_krank", opened.getQueryParameter("fr"))
    }
}
