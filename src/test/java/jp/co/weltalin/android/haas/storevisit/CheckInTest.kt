/*
 * Covers the check-in upload and the Wi-Fi scan filter. The server URL, with a /v1/ prefix, is
 * handed over through the haas.baseUrl property in setUp. addData posts a point made of a Wi-Fi
 * scan, a location fix and a sensor sample. It returns a new UUID when the post succeeds and null
 * when the server answers 500. The second test feeds hand-made scan results straight to
 * filterScanResults, without any server.
 */
package jp.co.weltalin.android.haas.storevisit

import android.content.Context
import android.location.Location
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.location.LocationResult
import jp.co.weltalin.android.haas.storevisit.checkin.data.repository.CheckInRepository
import jp.co.weltalin.android.haas.storevisit.checkin.model.CassetteType
import jp.co.weltalin.android.haas.storevisit.common.data.sensor.WifiModelImpl
import jp.co.weltalin.android.haas.storevisit.common.model.PointData
import jp.co.weltalin.android.haas.storevisit.common.model.SerializeSensorData
import jp.co.weltalin.android.haas.storevisit.common.model.Vector3
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowScanResult

@RunWith(RobolectricTestRunner::class)
class CheckInTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        System.setProperty("haas.baseUrl", server.url("/v1/").toString())
    }

    @After
    fun tearDown() {
        System.clearProperty("haas.baseUrl")
        server.shutdown()
    }

    /**
     * Every fake access point shares one BSSID and a 2412 MHz frequency; only the SSID and the
     * signal level vary between calls.
     */
    private fun wifi(ssid: String, level: Int) = ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "", level, 2412)

    @Test
    fun checkInPointIsSentWithItsSensorsUnderANewUuid() = runBlocking {
        val location = Location("gps").apply { latitude = 35.68; longitude = 139.76; accuracy = 5f }
        // One Wi-Fi result, one GPS fix with 5 m accuracy and a sensor sample with pressure 1013
        // make up the checked-in point.
        val point = PointData(listOf(wifi("shop-wifi", -50)), LocationResult.create(listOf(location)),
            SerializeSensorData(1013f, Vector3(0f, 0f, 0f), Vector3(0f, 0f, 0f)), 5_000L)
        val repository = CheckInRepository(context, HaasSdkState(ServiceType.Unknown, null))

        server.enqueue(MockResponse().setBody("{}"))
        val uuid = repository.addData("store-1", "token", 2, 1, point, CassetteType.Super)
        val request = server.takeRequest()
        val body = request.body.readUtf8()
        // The path is built from the /v1/ base, the app's package name and checkin.
        assertEquals("/v1/${context.packageName}/checkin", request.path)
        // The UUID in the body must equal the value returned, the float 1013f is written as
        // 1013.0, and CassetteType.Super is sent as the lower-case super.
        assertTrue(body, body.contains("\"UUID\":\"$uuid\"") && body.contains("\"GID\":\"store-1\"") &&
            body.contains("\"Pressure\":1013.0") && body.contains("\"SSID\":\"shop-wifi\"") && body.contains("\"Cassette\":\"super\""))
        assertNotNull(uuid)

        server.enqueue(MockResponse().setResponseCode(500))
        // Same point, but a failed post yields null instead of a UUID.
        assertNull(repository.addData("store-1", "token", 2, 1, point, CassetteType.Super))
    }

    @Test
    fun wifiScanKeepsTheStrongestRealAccessPoints() {
        val results = listOf(wifi("weak", -90), wifi("iPhone of someone", -40), wifi("", -30), wifi("cafe", -60), wifi("shop", -45))
        // Expected order is shop (-45) then cafe (-60), strongest first. The entry with an empty
        // SSID is dropped even though it is the strongest at -30, and so is the iPhone-named one
        // at -40. The weak -90 entry is also absent.
        assertEquals(listOf("shop", "cafe"), WifiModelImpl(context).filterScanResults(results).map { it.SSID })
    }
}
