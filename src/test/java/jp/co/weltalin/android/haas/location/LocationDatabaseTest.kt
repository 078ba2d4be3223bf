/*
 * Robolectric tests for the SDK's location database. One test runs the sensor event DAO through
 * insert, status update and both deletes inside a single DBExecutor block, then checks which rows
 * stay unsent. The other fills the encrypted GPS cache through its DAO, then trims and deletes it
 * through LocalSecureSendDataSource. Both empty their table first so rows left by other tests do
 * not change the counts.
 */
package jp.co.weltalin.android.haas.location

import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.location.data.database.DBExecutor
import jp.co.weltalin.android.haas.location.data.database.SecuredHaasGpsTable
import jp.co.weltalin.android.haas.location.data.database.SensorEventTable
import jp.co.weltalin.android.haas.location.data.database.SensorEventTable.SensorEventSendStatus
import jp.co.weltalin.android.haas.location.data.repository.LocalSecureSendDataSource
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationDatabaseTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test
    fun sentSensorEventsAndExpiredOnesAreDeletedUnsentKept() = runBlocking {
        val result = DBExecutor.execute(context) { db ->
            val dao = db.getSensorEventDao()
            dao.deleteAll()
            // Rows at 100, 200 and 300; the one at 200 has null sensor values, and the end of the
            // test checks that its pressure is still null.
            dao.insertAll(
                SensorEventTable(batteryTemperature = 300, pressure = 1013.5f, timestamp = 100L, playServiceVer = "21.0"),
                SensorEventTable(batteryTemperature = null, pressure = null, timestamp = 200L, playServiceVer = null),
                SensorEventTable(batteryTemperature = 310, pressure = 1000f, timestamp = 300L, playServiceVer = "21.0"),
            )
            // ids taken in timestamp order, so ids[0] is the row at 100; updateStatus returns 1
            // for the one row changed.
            val ids = dao.getAll().sortedBy { it.timestamp }.map { it.id }
            assertEquals(1, dao.updateStatus(SensorEventSendStatus.SEND_COMPLETE.value, listOf(ids[0])))
            // Removes the row at 100, now SEND_COMPLETE, leaving 200 and 300 as NOT_SENT.
            dao.deleteByStatus(SensorEventSendStatus.SEND_COMPLETE.value)
            // strict comparison: the row at 200 stays
            dao.deleteByTimestamp(200L)
            dao.getByStatus(SensorEventSendStatus.NOT_SENT.value)
        }
        val rows = (result as Result.Success).data!!
        assertEquals(listOf(200L, 300L), rows.map { it.timestamp }.sorted())
        assertEquals(null, rows.first { it.timestamp == 200L }.pressure)
    }

    @Test
    fun secureLocationCacheKeepsOnlyRowsBeyondTheExpireCount() = runBlocking {
        val source = LocalSecureSendDataSource(context)
        DBExecutor.execute(context) { db ->
            db.getSecureHaasGpsDao().deleteAll()
            // Twelve rows with ts 1 to 12 and time ts * 1000, so 11 000 and 12 000 are the two
            // newest.
            db.getSecureHaasGpsDao().insertAll(*(1..12L).map {
                SecuredHaasGpsTable(g = "enc$it", acc = 5f, ts = it, time = it * 1000, keyVersion = "1")
            }.toTypedArray())
        }
        // 12 rows with expire 10: the 10 oldest go
        assertEquals(10, source.deleteExpiredCache(10))
        // A second call, with only two rows left, deletes none.
        assertEquals(0, source.deleteExpiredCache(10))
        val left = source.getData()
        assertEquals(listOf(11_000L, 12_000L), left.map { it.time }.sorted())
        // deleteBySent removes by id and returns the count, 1, leaving only enc12.
        assertEquals(1, source.deleteBySent(listOf(left.first { it.time == 11_000L }.id)))
        assertEquals(listOf("enc12"), source.getData().map { it.g })
    }
}
