/*
 * Exercises the on-device prediction pipeline. It covers the fix table's two prediction flags and
 * cleanup, polygon prediction from a gzipped shape file served by the mock server, and area
 * prediction into geohash and mesh codes. It also checks the shape-cache provider's refusal and
 * how myspots are fetched and kept. setUp makes unqueued requests fail fast, gives the app a
 * different signature and points haas.baseUrl at the server. The prediction tests wrap the real
 * repository so that decrypt returns a fixed fix, while state changes still land in the real
 * table.
 */
package jp.co.weltalin.android.haas.storevisit

import android.content.Context
import android.content.pm.Signature
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream
import jp.co.weltalin.android.haas.storevisit.common.model.AppState
import jp.co.weltalin.android.haas.storevisit.predict.area.HaasSdkSvAreaState
import jp.co.weltalin.android.haas.storevisit.predict.area.domain.PredictAreaUseCase
import jp.co.weltalin.android.haas.storevisit.predict.area.model.AreaLog
import jp.co.weltalin.android.haas.storevisit.common.util.statePolygonPredicted
import jp.co.weltalin.android.haas.storevisit.predict.common.data.LocationRepository
import jp.co.weltalin.android.haas.storevisit.predict.common.data.LocationRepositoryImpl
import jp.co.weltalin.android.haas.storevisit.predict.common.data.database.GpsTable
import jp.co.weltalin.android.haas.storevisit.predict.common.domain.LocationSource
import jp.co.weltalin.android.haas.storevisit.predict.common.model.GpsData
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.repository.MyspotRepository
import jp.co.weltalin.android.haas.storevisit.predict.logging.model.Myspot
import jp.co.weltalin.android.haas.storevisit.predict.polygon.data.database.DatabaseProvider
import jp.co.weltalin.android.haas.storevisit.predict.polygon.domain.PredictPolygonUseCase
import jp.co.weltalin.android.haas.storevisit.predict.polygon.domain.PredictPolygonUseCaseParameter
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PolygonLog
import jp.co.weltalin.android.haas.storevisit.predict.polygon.util.HaasSdkSvPolygonState
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import okio.Buffer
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
class PredictEdgeDataTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = MockWebServer()

    @Before
    fun setUp() {
        // requests with nothing queued (public key, log) get 404 instead of waiting
        (server.dispatcher as QueueDispatcher).setFailFast(true)
        server.start()
        // this app is signed by someone else than the shape cache's peers
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signatures =
            arrayOf(Signature("00"))
        // Trailing slash included, so paths such as /35.68/139.76/shape.gz are appended to the
        // root.
        System.setProperty("haas.baseUrl", server.url("/").toString())
    }

    @After
    fun tearDown() {
        System.clearProperty("haas.baseUrl")
        server.shutdown()
    }

    /**
     * createTime and measurementTime share one value, and the default data text differs per time
     * so that decrypt overrides can tell rows apart.
     */
    private fun row(time: Long, data: String = "fix$time") =
        GpsTable(data = data, createTime = time, measurementTime = time, sendTime = null,
            source = LocationSource.ExternLocation, appState = AppState.FOREGROUND)

    @Test
    fun fixesStayUntilBothPredictionsAreDoneThenOldOnesAreDropped() = runBlocking {
        val repository = LocationRepositoryImpl(context)
        repository.deleteAllData()
        repository.addData(row(1_000L))
        repository.addData(row(2_000L))
        // Up to 10 rows lacking the polygon flag come back, oldest measurement first.
        val first = repository.getDataNotPredictPolygon(10)
        assertEquals(listOf(1_000L, 2_000L), first.map { it.measurementTime })

        // statePolygonPredicted returns the row with its polygon flag set; updateState stores it,
        // so only the 2 000 ms row is still pending.
        repository.updateState(first[0].statePolygonPredicted())
        assertEquals(listOf(2_000L), repository.getDataNotPredictPolygon(10).map { it.measurementTime })
        // area prediction still pending: nothing is dropped
        repository.deletePredictedData()
        // Both rows still lack the area flag, so deletePredictedData removed nothing.
        assertEquals(2, repository.getDataNotPredictArea(10).size)

        // Marks every row as area-predicted, so the first row now has both flags.
        repository.updateAllAreaPredicted()
        repository.deletePredictedData()
        // the first fix is done with both and goes; the second still waits for its polygon prediction
        assertEquals(listOf(2_000L), repository.getDataNotPredictPolygon(10).map { it.measurementTime })
        // deleteOldData also removes the second row, even though its polygon flag was never set.
        repository.deleteOldData()
        assertTrue(repository.getDataNotPredictPolygon(10).isEmpty())
    }

    @Test
    fun predictPolygonJobFindsTheStoreFromTheServersShapes() = runBlocking {
        val base = LocationRepositoryImpl(context)
        base.deleteAllData()
        base.addData(row(System.currentTimeMillis(), "tokyo"))
        // the key store is not there under Robolectric: the saved text is read as a fix here
        val repository = object : LocationRepository by base {
            // Every stored row decrypts to 35.681, 139.767 with 20 m accuracy. All other calls
            // delegate to base, so the flags set by the use case can be checked on base.
            override fun decrypt(encryptedData: String) = GpsData(1L, 35.681, 139.767, 20f, 0.0, 0f)
        }
        val shapes = """[{"gid":"store-1","shape":"POLYGON((139.76 35.67, 139.77 35.67, 139.77 35.69, 139.76 35.69, 139.76 35.67))"}]"""
        // use closes the gzip stream, which writes its trailer before toByteArray is read.
        val gz = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(shapes.toByteArray()) } }
        // The Buffer carries the compressed bytes as a binary body.
        server.enqueue(MockResponse().setBody(Buffer().write(gz.toByteArray())))
        val logs = mutableListOf<PolygonLog>()
        val polygonState = HaasSdkSvPolygonState(object : HaasSdkSvPolygonState.HaasSdkSvPolygonListener {
            override fun onLog(log: PolygonLog) {
                logs += log
            }
        })
        PredictPolygonUseCase(context, HaasSdkState(ServiceType.PredictEdgeWorker, null), polygonState, repository)
            .execute(PredictPolygonUseCaseParameter(null))

        // The fix 35.681, 139.767 becomes 35.68/139.76 in the path, so the coordinates are cut to
        // two decimals, not rounded, since 139.767 would round to 139.77.
        assertEquals("/35.68/139.76/shape.gz", server.nextRequest()?.path)
        // The fix lies inside the store-1 square (139.76 to 139.77, 35.67 to 35.69), so exactly
        // one Store log is expected.
        assertEquals("store-1", (logs.single() as PolygonLog.Store).gid)
        // The processed row must come out of the polygon queue.
        assertTrue(base.getDataNotPredictPolygon(10).isEmpty())
    }

    @Test
    fun areaPredictionGivesGeohashAndJapanMeshOfAccurateFixesOnly() = runBlocking {
        val base = LocationRepositoryImpl(context)
        base.deleteAllData()
        base.addData(row(1L, "accurate"))
        base.addData(row(2L, "rough"))
        val repository = object : LocationRepository by base {
            override fun decrypt(encryptedData: String) =
                GpsData(1L, 35.681, 139.767, if (encryptedData == "rough") 500f else 10f, 0.0, 0f)
        }
        val logs = mutableListOf<AreaLog>()
        val areaState = HaasSdkSvAreaState(object : HaasSdkSvAreaState.HaasSdkSvAreaListener {
            override fun onLog(log: AreaLog) {
                logs += log
            }
        })
        PredictAreaUseCase(context, HaasSdkState(ServiceType.PredictEdgeWorker, null), areaState, repository).execute(Unit)

        // Logs follow row order. Row 1 yields a Success, and row 2 yields InvalidAccuracy because
        // of its 500 m accuracy.
        val success = logs[0] as AreaLog.Success
        assertEquals("xn76urx", success.geoHash)
        assertEquals("53394611", success.japanMesh)
        assertTrue(logs[1] is AreaLog.InvalidAccuracy)
        // The rough row also leaves the area queue, so a rejected fix is not retried.
        assertTrue(base.getDataNotPredictArea(10).isEmpty())
    }

    @Test
    fun shapeCacheProviderAnswersNoAppOfAnotherSigner() {
        // Built directly, without going through a client app. Because setUp gave the app a
        // different signature, query and openFile must answer null and delete must answer -1.
        val provider = Robolectric.buildContentProvider(DatabaseProvider::class.java).create().get()
        val uri = Uri.parse("content://${DatabaseProvider.AUTHORITY}/poishapeinfo/lat/35.68/lng/139.76")
        assertEquals(null, provider.query(uri, null, null, null, null))
        assertEquals(-1, provider.delete(uri, null, null))
        assertEquals(null, provider.openFile(uri, "r"))
    }

    @Test
    fun myspotsAreFetchedOnceWithTheUsersTokenThenKept() = runBlocking {
        val repository = MyspotRepository(context)
        // With no token, the result is an empty list and no request is made, as the final count of
        // 1 confirms.
        assertEquals(emptyList<Myspot>(), repository.getMyspot(null))
        server.enqueue(MockResponse().setBody("""[{"Lat":35.68,"Lon":139.76,"Threshold":100}]"""))
        assertEquals(listOf(Myspot(35.68, 139.76, 100)), repository.getMyspot("token"))
        // The token is sent as a Bearer Authorization header.
        assertEquals("Bearer token", server.takeRequest().getHeader("Authorization"))
        assertEquals(listOf(Myspot(35.68, 139.76, 100)), repository.getMyspot("token"))
        // The second call is answered from the kept list, so only one request ever reaches the
        // server.
        assertEquals(1, server.requestCount)
    }
}

