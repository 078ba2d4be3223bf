/*
 * Checks MostVisitedService against the app's real storage. Visits are recorded with upsert and
 * the top list is read with its counts; the expired and similar entry cleanups then run before the
 * list is read again.
 */
package jp.co.weltalin.android.yjtop.application.bookmark

import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.util.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MostVisitedServiceTest {

    private val service = MostVisitedService(DomainRegistry.init(ApplicationProvider.getApplicationContext()))

    /**
     * Takes only the first emission and pairs each url with its count.
     */
    private fun top() = service.selectTopVisited(20).blockingFirst().map { it.url to it.count }

    @Test
    fun repeatedVisitsRankPagesAndCountsDecay() {
        val now = DateTime(System.currentTimeMillis())
        listOf("a", "b", "a", "c", "a", "b").forEach { service.upsert(null, "https://$it.example.jp/", now).blockingAwait() }
        service.upsert("old", "https://old.example.jp/", now.minusMonths(2)).blockingAwait()
        service.upsert("old", "https://old.example.jp/", now.minusMonths(2)).blockingAwait()

        // c, visited once, is not expected in the top list; b and old tie at 2.0, with b first.
        assertEquals(listOf("https://a.example.jp/" to 3.0, "https://b.example.jp/" to 2.0, "https://old.example.jp/" to 2.0), top())

        service.deleteExpired().blockingAwait()
        service.deleteSimilar().blockingAwait()

        val decayed = top()
        assertEquals(listOf("https://a.example.jp/", "https://b.example.jp/"), decayed.map { it.first })
        // After the cleanups the two-month-old page is gone and a's count falls from 3.0 to 2.76.
        assertEquals(2.76, decayed[0].second, 1e-9)
    }
}
