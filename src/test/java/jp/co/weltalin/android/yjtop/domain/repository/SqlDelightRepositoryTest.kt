/*
 * Tests the SQLDelight-backed history repository in two ways. The first test checks that browser
 * history inserted after a start time reaches a live observer. The second test makes a statement
 * fail on a closed driver, then checks that the failure is reported to Crashlytics as an
 * AnalysisLogException and also fails the returned Completable.
 */
package jp.co.weltalin.android.yjtop.domain.repository

import androidx.test.core.app.ApplicationProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.sqldelight.android.AndroidSqliteDriver
import io.reactivex.schedulers.Schedulers
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.analysis.AnalysisLogException
import jp.co.weltalin.android.yjtop.domain.util.DateTime
import jp.co.weltalin.android.yjtop.infrastructure.database.BrowserHistoryDatabase
import jp.co.weltalin.android.yjtop.infrastructure.database.Browser_history
import jp.co.weltalin.android.yjtop.infrastructure.database.DateTimeAdapter
import jp.co.weltalin.android.yjtop.infrastructure.database.MostVisitedDatabase
import jp.co.weltalin.android.yjtop.infrastructure.database.Most_visited
import jp.co.weltalin.android.yjtop.infrastructure.database.SearchHistoryDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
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
        // The first emission, made on subscription, is awaited before any insert, so that value is
        // the still-empty list.
        observer.awaitCount(1)

        repository.insertBrowserHistory("Top", "https://example.jp/", DateTime(2_000)).blockingAwait()
        // This row is older than the cutoff of 1000. Its insert still triggers a third emission,
        // but the filter keeps it out, so that emission still holds only the first URL.
        repository.insertBrowserHistory("Old", "https://example.jp/old", DateTime(500)).blockingAwait()

        observer.awaitCount(3).assertNoErrors()
        assertEquals(emptyList<String>(), observer.values()[0].map { it.url })
        assertEquals(listOf("https://example.jp/"), observer.values()[2].map { it.url })
        observer.dispose()
    }

    @Test
    fun aFailedStatementIsReportedAndFailsTheCompletable() {
        // A single driver, created with the search history schema, is shared by all three
        // databases. The trampoline scheduler runs the work on the calling thread.
        val driver = AndroidSqliteDriver(SearchHistoryDatabase.Schema, ApplicationProvider.getApplicationContext(), null)
        val broken = SqlDelightRepository(Schedulers.trampoline(),
            BrowserHistoryDatabase(driver, Browser_history.Adapter(DateTimeAdapter)),
            MostVisitedDatabase(driver, Most_visited.Adapter(DateTimeAdapter)), SearchHistoryDatabase(driver))
        broken.upsertSearchHistory("a", 1).blockingAwait()
        // Once the driver is closed, the next statement fails.
        driver.close()

        // Completable.blockingGet gives the error back as its value instead of throwing it.
        val error = broken.upsertSearchHistory("b", 2).blockingGet()

        val reported = FirebaseCrashlytics.getInstance().recordedExceptions.last() as AnalysisLogException
        assertEquals(6878, reported.code)
        // The report must wrap the same error instance that the Completable delivered, not a copy
        // of it or a new one.
        assertSame(error, reported.cause)
    }
}
