/*
 * Checks that setLocation sends the location to the /sgl path of the search site, rounded to three
 * decimals. It also checks that a successful answer records a sync time. The site URL comes from a
 * system property pointed at this test's own MockWebServer, and the property is cleared after the
 * test.
 */
package jp.co.weltalin.android.yjtop.application.search

import android.content.Context
import android.location.Location
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import jp.co.weltalin.android.yjtop.stream2.nextRequest

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class LocationCookieSyncServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()

    @After
    fun tearDown() {
        System.clearProperty(LocationCookieSyncService.SEARCH_URL_PROPERTY)
        server.shutdown()
    }

    @Test
    fun theRoundedLocationIsSentToTheSearchSiteAndASuccessStampsTheSyncTime() {
        server.enqueue(MockResponse())
        // server.url("/") ends in a slash, so trimming it keeps the recorded path at /sgl and not
        // //sgl.
        System.setProperty(LocationCookieSyncService.SEARCH_URL_PROPERTY, server.url("/").toString().trimEnd('/'))
        val registry = DomainRegistry.init(context)
        // 35.68951 rounds to 35.690 and 139.69171 rounds to 139.692, as the query parameters show.
        val location = Location("gps").apply { latitude = 35.68951; longitude = 139.69171 }

        LocationCookieSyncService(context, registry).setLocation(location)

        val url = server.nextRequest()!!.requestUrl!!
        assertEquals("/sgl", url.encodedPath)
        assertEquals("35.690", url.queryParameter("lat"))
        assertEquals("139.692", url.queryParameter("lon"))
        // The sync time is stored after setLocation returns, so the check polls until it becomes
        // positive.
        waitUntil { registry.preferenceRepositories.location().getLastLocationSyncTime() > 0L }
    }
}
