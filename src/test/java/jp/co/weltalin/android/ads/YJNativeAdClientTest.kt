/*
 * Robolectric tests of the native ad client against a MockWebServer whose URL is passed in the
 * "ads.server" system property. A served ad list yields one ad, and the request carries the ad
 * unit id. With no property set, the load still reports loaded but gives no ad. An HTTP 500
 * reports failure code 111.
 */
package jp.co.weltalin.android.ads

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.ads.addata.AdErrorInfo
import jp.co.weltalin.android.ads.listener.NativeAdClientListener
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class YJNativeAdClientTest {
    private val server = MockWebServer()
    private val events = mutableListOf<String>()

    init {
        // INTERNET is an install-time permission: granted on a device.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(android.Manifest.permission.INTERNET)
    }

    /**
     * A new client is built for each test instance. Its listener logs "loaded" or "failed" with
     * the error code.
     */
    private val client = YJNativeAdClient(ApplicationProvider.getApplicationContext(), "unit1").apply {
        setListener(object : NativeAdClientListener {
            override fun onLoaded() { events += "loaded" }
            override fun onFailed(info: AdErrorInfo) { events += "failed:${info.code}" }
        })
    }

    @After
    fun tearDown() {
        // The system property is JVM-wide, so it is cleared here to keep it out of the next test.
        System.clearProperty("ads.server")
        server.shutdown()
    }

    private fun load() {
        client.requestAds()
        // requestAds works asynchronously; waiting for the first event means the load has ended,
        // whether it succeeded or failed.
        waitUntil { events.isNotEmpty() }
    }

    @Test
    fun deliversTheAdTheServerGives() {
        System.setProperty("ads.server", server.url("/ads").toString())
        server.enqueue(MockResponse().setBody("""[{"adId":"a1","title":"秋の旅行","principal":"旅行社","lpUrl":"https://lp.example/"}]"""))

        load()

        assertEquals(listOf("loaded"), events)
        assertEquals("秋の旅行", client.nextAd()!!.title)
        assertFalse(client.hasNextAd())
        // The ad unit id given to the constructor is sent as the adUnitId query parameter.
        assertEquals("/ads?adUnitId=unit1", server.takeRequest().path)
    }

    @Test
    fun withoutAServerThereIsNoAd() {
        load()

        assertEquals(listOf("loaded"), events)
        assertFalse(client.hasNextAd())
    }

    @Test
    fun serverErrorIsReported() {
        System.setProperty("ads.server", server.url("/ads").toString())
        server.enqueue(MockResponse().setResponseCode(500))

        load()

        assertEquals(listOf("failed:111"), events)
    }
}
