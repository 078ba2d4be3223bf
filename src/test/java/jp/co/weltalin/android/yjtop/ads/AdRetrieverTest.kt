/*
 * Checks AdRetriever.loadAds for the "premium" unit. When the ads.server property points at a
 * MockWebServer, the JSON ad it serves is parsed into the AdList with its template and image. When
 * the property is not set, the list comes back empty. The init block registers the unit for every
 * test instance before any load, and tearDown clears the property so that no test sees another's
 * server.
 */
package jp.co.weltalin.android.yjtop.ads

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ads.AdService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An ad slot's request through the retriever: the ad the server gives, or no ad. */
@RunWith(RobolectricTestRunner::class)
class AdRetrieverTest {
    /**
     * Application context used for the permission grant, the registry and the retriever.
     */
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val server = MockWebServer()

    /**
     * Runs once per test instance, since JUnit builds a new instance for each test. The registry
     * and retriever are set up before loadAds is called.
     */
    init {
        shadowOf(context).grantPermissions(android.Manifest.permission.INTERNET)
        DomainRegistry.init(context)
        AdRetriever.init(context)
        // Registers the unit that loadAds asks for. The listener ignores responses because the
        // tests read the Observable instead.
        AdRetriever.instance.registerAdUnits(context, listOf("premium"), object : AdService.Listener {
            override fun onResponse(response: Response<AdList>) {}
        })
    }

    @After
    fun tearDown() {
        System.clearProperty("ads.server")
        server.shutdown()
    }

    private fun load(): AdList {
        // test() subscribes a TestObserver. The load completes off the test thread, so waitUntil
        // polls until a value arrives, and single() fails if more than one value was emitted.
        val observer = AdRetriever.instance.loadAds("premium", "home").test()
        waitUntil { observer.valueCount() > 0 }
        return observer.values().single().body()
    }

    @Test
    fun theSlotGetsTheAdTheServerGives() {
        System.setProperty("ads.server", server.url("/ads").toString())
        server.enqueue(MockResponse().setBody("""[{"adId":"a1","templateId":"premium_image","imageUrl":"https://img.example/a1.png"}]"""))

        val ads = load().list

        assertEquals(1, ads.size)
        assertEquals("premium_image", ads[0].data.templateId)
        assertEquals("https://img.example/a1.png", ads[0].data.imageUrl)
        // The request names the unit as its first query parameter; any parameters after it are not
        // checked.
        assertTrue(server.takeRequest().path!!.startsWith("/ads?adUnitId=premium"))
    }

    @Test
    fun withoutAnAdTheSlotGetsNone() {
        // No ads.server property is set here, so the mock server is never asked, and the list must
        // be empty.
        assertTrue(load().list.isEmpty())
    }
}
