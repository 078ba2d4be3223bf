/*
 * Checks that the web contents repository fetches a page from the mock server once and answers a
 * second, unforced call from the disk cache. It also checks that when a forced refresh gets a
 * server error, the repository still returns the cached page.
 */
package jp.co.weltalin.android.yjtop.domain.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class WebContentsRepositoryTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun thePageIsFetchedOnceThenServedFromTheCacheAlsoWhenARefreshFails() = runBlocking {
        server.enqueue(MockResponse().setBody("<html>news</html>"))
        // Only the forced refresh reaches this 500 response, because the second call is served
        // from the cache.
        server.enqueue(MockResponse().setResponseCode(500))
        val url = server.url("/news").toString()
        val registry = DomainRegistry.init(context)
        // The cache entry for this policy's key is removed, so a page left by another test can't
        // answer the first call.
        registry.diskCache.remove(CachePolicy.NEWS_CONTENTS.toCacheInfo().key()).blockingGet()
        val repository = WebContentsRepository(CachePolicy.NEWS_CONTENTS.toCacheInfo(), url)

        val fetched = repository.getContents(forceRefresh = false)
        val cached = repository.getContents(forceRefresh = false)
        // The refresh fails, and the call is expected to fall back to the stored page instead of
        // throwing.
        val afterFailedRefresh = repository.getContents(forceRefresh = true)

        assertEquals("<html>news</html>", fetched.html)
        assertEquals(fetched, cached)
        assertEquals(fetched, afterFailedRefresh)
        // The count is two: the first fetch and the failed refresh. The middle call sent nothing.
        assertEquals(2, server.requestCount)
    }
}
