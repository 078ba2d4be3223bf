/*
 * Checks the tool statistics round trip through Proto DataStore. Counts built in memory are saved
 * to a file in the app's files directory, parsed back as protobuf, and converted to an equal
 * domain value. Months older than the expiry window, measured from a reference month, are then
 * dropped. A second test gives the serializer a truncated message and expects DataStore's
 * CorruptionException.
 */
package jp.co.weltalin.android.yjtop.domain.repository

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.domain.model.tool.MonthlyClicks
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolData
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolStatistics
import jp.co.weltalin.android.yjtop.infrastructure.datastore.ProtoDatastoreRepositoryImpl
import jp.co.weltalin.android.yjtop.infrastructure.datastore.ProtoSerializer
import jp.co.weltalin.android.yjtop.infrastructure.datastore.proto.ToolStats
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ToolStatisticsDatastoreTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun toolClicksAreStoredInTheToolStatsFileAndExpireAfterFourMonths() = runBlocking {
        val july = Calendar.getInstance().apply { set(2026, Calendar.JULY, 15) }
        // Weather starts with two earlier months. Incrementing for the reference month adds that
        // month to weather and creates mail holding only that month.
        val stats = ToolStatistics(listOf(ToolData("weather", 0L, listOf(MonthlyClicks(202603, 5), MonthlyClicks(202604, 2)))))
            .incrementMonthlyClicks("weather", july)
            .incrementMonthlyClicks("mail", july)

        val repository = ProtoDatastoreRepositoryImpl(context)
        repository.saveToolStatistics(stats.toToolStatsToolStatistics())

        // The raw file is read directly, which checks the file name the repository writes,
        // independent of its own read path.
        val stored = context.filesDir.resolve("tool_stats.pb").inputStream()
            .use { ToolStats.ToolStatistics.getDefaultInstance().parseFrom(it) }
        assertEquals(stats, ToolStatistics.from(stored))
        // The weather month four months before the reference month is dropped, and the month three
        // months before is kept. This leaves weather with two months and mail with only the
        // reference month.
        assertEquals(
            listOf(listOf(202604, 202607), listOf(202607)),
            ToolStatistics.from(repository.getToolStatisticsFlow().first()).removeExpired(july).toolData.map { data ->
                data.monthlyClicks.map { it.month }
            }
        )
    }

    @Test
    fun aToolStatsFileCutOffAfterAFieldTagIsReadAsCorrupt() {
        // A field tag with nothing after it. The parser fails on this, and the serializer is
        // expected to raise that failure as CorruptionException.
        val cutOff = byteArrayOf(0x0A)
        val error = runCatching {
            runBlocking { ProtoSerializer(ToolStats.ToolStatistics.getDefaultInstance()).readFrom(cutOff.inputStream()) }
        }.exceptionOrNull()
        assertTrue(error.toString(), error is CorruptionException)
    }
}
