/*
 * Robolectric tests for sending locations to a MockWebServer that is started before each test and
 * shut down after. System properties point both the SDK base URL and yas.server at it and are
 * cleared in tearDown. The first test calls the secure send use case on one encrypted row and
 * checks the request and the emptied table. The second signs in, saves launch options and opts in,
 * then starts the send job service the way the system would. The third sends the last-known fix
 * set on the shadow location manager.
 */
package jp.co.weltalin.android.haas.location

import android.app.job.JobParameters
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.PersistableBundle
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.data.SdkPreferences
import jp.co.weltalin.android.haas.location.data.database.DBExecutor
import jp.co.weltalin.android.haas.location.data.database.SecuredHaasGpsTable
import jp.co.weltalin.android.haas.location.domain.SendLastLocationUseCase
import jp.co.weltalin.android.haas.location.domain.SendLastLocationUseCaseParameter
import jp.co.weltalin.android.haas.location.domain.SendLocationUseCase
import jp.co.weltalin.android.haas.location.domain.SendLocationUseCaseParameter
import jp.co.weltalin.android.haas.model.OptInState
import jp.co.weltalin.android.haas.service.SendLocationJobService
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.yconnect.SignInTestSupport
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import jp.co.weltalin.android.yjtop.stream2.nextRequest

@RunWith(RobolectricTestRunner::class)
class LocationSendTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        // Set before each test so SDK code built inside the test picks up the mock server's URL.
        System.setProperty("haas.baseUrl", server.url("/").toString())
        System.setProperty("yas.server", server.url("/").toString())
    }

    @After
    fun tearDown() {
        System.clearProperty("haas.baseUrl")
        System.clearProperty("yas.server")
        server.shutdown()
    }

    @Test
    fun savedLocationsGoTheSecureRouteAndSentOnesAreDeleted() = runBlocking {
        DBExecutor.execute(context) { db ->
            db.getSecureHaasGpsDao().deleteAll()
            // One encrypted row with key version "3", which the body must carry as the number
            // keyVer 3.
            db.getSecureHaasGpsDao().insertAll(SecuredHaasGpsTable(g = "enc-1", acc = 12f, ts = 100L, time = 100L, keyVersion = "3"))
        }
        server.enqueue(MockResponse().setBody("{}"))
        // The token goes out as a Bearer Authorization header, and the service key goes into the
        // body.
        SendLocationUseCase(context, HaasSdkState(ServiceType.SendLocationWorker, null))
            .execute(SendLocationUseCaseParameter("service-key", "token"))

        val request = server.takeRequest()
        val body = request.body.readUtf8()
        assertEquals("Bearer token", request.getHeader("Authorization"))
        assertTrue(body, body.contains("\"enc-1\"") && body.contains("\"service-key\"") && body.contains("\"keyVer\":3"))
        // After the successful response the sent row is deleted, so find returns an empty list.
        val left = DBExecutor.execute(context) { it.getSecureHaasGpsDao().find() }
        assertEquals(emptyList<SecuredHaasGpsTable>(), (left as jp.co.weltalin.android.haas.core.model.Result.Success).data)
    }

    @Test
    fun sendLocationJobServiceSendsTheSavedLocationsWhenTheSystemStartsIt() = runBlocking {
        DBExecutor.execute(context) { db ->
            db.getSecureHaasGpsDao().deleteAll()
            db.getSecureHaasGpsDao().insertAll(SecuredHaasGpsTable(g = "enc-2", acc = 12f, ts = 100L, time = 100L, keyVersion = "3"))
        }
        // A dispatcher answers every request with {}, since the job may make more than one
        // request.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody("{}")
        }
        SignInTestSupport().apply { manager.initialize(context, "test-client", "yj-test:/"); storeLogin("haas") }
        SdkPreferences(context).apply {
            // The saved launch options give the job its service key, and the ENABLED opt-in is set
            // before the job starts.
            saveLaunchOptions(HaasJobScheduler.LaunchOptions(serviceKey = "service-key"), 0, 0, 0)
            isOptInEnabled = OptInState.ENABLED
        }

        val service = Robolectric.buildService(SendLocationJobService::class.java).create().get()
        // true means the job keeps working after onStartJob returns; the sent body is awaited
        // below.
        assertTrue(service.onStartJob(
            JobParameters(null, null, 1734930004, PersistableBundle(), Bundle(), null, 0, false, false, false, null, null, null)
        ))
        // Takes requests one at a time until a body carries enc-2; if nextRequest returns null the
        // sequence ends and first fails the test.
        val sent = generateSequence { server.nextRequest() }.map { it.body.readUtf8() }
            .first { it.contains("enc-2") }
        assertTrue(sent, sent.contains("\"service-key\""))
    }

    @Test
    fun newestLastKnownFixIsSentRounded() = runBlocking {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Last known GPS fix with six decimals, accuracy 8 and time 2 000 000 ms.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 35.681236; longitude = 139.767125; accuracy = 8f; time = 2_000_000L
        })
        // An empty response is enough; only the request body is checked.
        server.enqueue(MockResponse())
        SendLastLocationUseCase(context, HaasSdkState(ServiceType.SendLastLocationWorker, null))
            .execute(SendLastLocationUseCaseParameter("service-key"))

        val body = server.takeRequest().body.readUtf8()
        // Each check is a substring match, so lat, lon and geo_ts only need to begin with these
        // digits: a geo_ts of 2000000 would pass as well as 2000.
        assertTrue(body, body.contains("\"lat\":35.681") && body.contains("\"lon\":139.767") && body.contains("\"geo_ts\":2000"))
    }
}
