package jp.co.weltalin.android.yjtop.domain.repository

import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.util.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SqlDelightRepositoryTest {

    private val repository = DomainRegistry.init(ApplicationProvider.getApplicationContext()).historyRepository

    @Test
    fun anInsertedBrowserHistoryRowReachesTheObserver() {
        val observer = repository.observeBrowserHistorySince(DateTime(1_000)).test()
        observer.awaitCount(1)

        repository.insertBrowserHistory("Top", "https://example.jp/", DateTime(2_000)).blockingAwait()
        repository.insertBrowserHistory("Old", "https://example.jp/old", DateTime(500)).blockingAwait()

        observer.awaitCount(3).assertNoErrors()
        assertEquals(emptyList<String>(), observer.values()[0].map { it.url })
        assertEquals(listOf("https://example.jp/"), observer.values()[2].map { it.url })
        observer.dispose()
    }

    @Test
    fun searchHistoryKeepsOneRowPerQueryAndTheLatestTwenty() {
        (1..21).forEach { repository.upsertSearchHistory("q$it", it.toLong()).blockingAwait() }
        repository.upsertSearchHistory("q1", 22).blockingAwait()
        repository.deleteExceededSearchHistory().blockingAwait()

        val history = repository.observeSearchHistory().timeout(5, TimeUnit.SECONDS).blockingFirst()
        assertEquals(20, history.size)
        assertEquals("q1" to 22L, history.first().let { it.query to it.timestamp })
        assertEquals(listOf("q4", "q3"), history.takeLast(2).map { it.query })
    }
}
