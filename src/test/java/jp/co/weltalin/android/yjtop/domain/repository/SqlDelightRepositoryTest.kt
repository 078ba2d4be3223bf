package jp.co.weltalin.android.yjtop.domain.repository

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
}
