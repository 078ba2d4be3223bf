/*
 * Checks the pressure-reading store and its send use case against a local MockWebServer. The
 * server's URL reaches the code through the haas.baseUrl property, which is set in setUp and
 * cleared in tearDown. The first test walks one saved row through a failed upload, a good upload,
 * marking and cleaning. The second runs the use case twice and checks that the pending row is
 * uploaded exactly once. Both tests call deleteAll first, so rows from an earlier case cannot
 * change the counts.
 */
package jp.co.weltalin.android.haas.location

import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.haas.location.data.repository.SensorEventRepository
import jp.co.weltalin.android.haas.location.domain.SendSensorEventUseCase
import jp.co.weltalin.android.haas.location.model.PressureData
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SensorEventRepositoryTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        // Points uploads at the local server; this runs before each test builds its repository.
        System.setProperty("haas.baseUrl", server.url("/").toString())
    }

    @After
    fun tearDown() {
        System.clearProperty("haas.baseUrl")
        server.shutdown()
    }

    @Test
    fun savedPressureIsSentThenMarkedAndCleaned() = runBlocking {
        val repository = SensorEventRepository(
            ApplicationProvider.getApplicationContext(),
            HaasSdkState(ServiceType.SaveSensorEventWorker, null)
        )
        // Starts from an empty table, so the single row added next is the only one read back.
        repository.deleteAll()
        repository.addData(PressureData(1013.25f))
        val rows = repository.getAllData()
        assertEquals(listOf(1013.25f), rows.map { it.pressure })

        // A 500 answer must make postData report false rather than throw.
        server.enqueue(MockResponse().setResponseCode(500))
        assertFalse(repository.postData(rows))
        // Draining the failed request keeps the next takeRequest aligned with the successful
        // upload.
        server.takeRequest()

        server.enqueue(MockResponse().setBody("{}"))
        assertTrue(repository.postData(rows))
        val body = server.takeRequest().body.readUtf8()
        // The body is passed as the failure message, so a mismatch prints the JSON actually sent;
        // it must carry the pressure and a tk field.
        assertTrue(body, body.contains("\"pressure\":1013.25") && body.contains("\"tk\""))

        // sent rows stay until cleaned
        repository.completed(rows.map { it.id })
        assertEquals(1, repository.getAllData().size)
        // Only cleaning removes the marked row, taking the count from 1 to 0.
        repository.cleanOldData()
        assertEquals(0, repository.getAllData().size)
    }

    @Test
    fun sendUseCaseSendsUnsentOnceThenNothing() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val state = HaasSdkState(ServiceType.SaveSensorEventWorker, null)
        val repository = SensorEventRepository(context, state)
        repository.deleteAll()
        repository.addData(PressureData(990f))
        server.enqueue(MockResponse().setBody("{}"))
        // Only one response is queued, so the second run must not upload anything.
        SendSensorEventUseCase(context, state).execute(Unit)
        SendSensorEventUseCase(context, state).execute(Unit)
        // One request and an empty table show that the first run both sent the row and removed it.
        assertEquals(1, server.requestCount)
        assertEquals(0, repository.getAllData().size)
    }
}
