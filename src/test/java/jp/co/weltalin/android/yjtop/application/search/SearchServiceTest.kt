/*
 * Checks that the search history keeps one entry per query, newest first, with at most twenty
 * entries.
 */
package jp.co.weltalin.android.yjtop.application.search

import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.util.DateRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SearchServiceTest {

    @Test
    fun theHistoryKeepsOneEntryPerQueryAndTheLatestTwenty() {
        val service = SearchService(DomainRegistry.init(ApplicationProvider.getApplicationContext()))

        (1..21).forEach { service.addHistory("q$it", DateRequest(it.toLong())).blockingAwait() }
        // 21 distinct queries were added, and re-adding q1 with time 22 moves it to the front. The
        // limit of twenty drops q2, the oldest, which leaves q1, then q21 down to q3, with q4 and
        // q3 last.
        service.addHistory("q1", DateRequest(22)).blockingAwait()

        val history = service.getHistories().blockingGet()
        assertEquals(20, history.size)
        assertEquals("q1" to 22L, history.first().let { it.query to it.timestamp })
        assertEquals(listOf("q4", "q3"), history.takeLast(2).map { it.query })
    }
}
