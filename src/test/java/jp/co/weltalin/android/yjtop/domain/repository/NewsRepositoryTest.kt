/*
 * Checks that the news repository loads its page from the address held in a system property, then
 * answers a second request from the disk cache. The property points at the mock server and is set
 * before the repository is created. tearDown clears it and shuts the server down.
 */
package jp.co.weltalin.android.yjtop.domain.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.util.AppUrls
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
class NewsRepositoryTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()

    @After
    fun tearDown() {
        // Clearing the property keeps this test's server address from leaking into later tests
        // that read it.
        System.clearProperty(AppUrls.NEWS_URL_PROPERTY)
        server.shutdown()
    }

    @Test
    fun theNewsPageComesFromTheSettingsAddressThenFromTheCache() = runBlocking {
        server.enqueue(MockResponse().setBody("<html>top news</html>"))
        System.setProperty(AppUrls.NEWS_URL_PROPERTY, server.url("/news/top").toString())
        val registry = DomainRegistry.init(context)
        // The cache entry may remain from an earlier test, so it is removed to make the first call
        // reach the server.
        registry.diskCache.remove(CachePolicy.NEWS_CONTENTS.toCacheInfo().key()).blockingGet()
        val repository = NewsRepository(CachePolicy.NEWS_CONTENTS.toCacheInfo())

        val fetched = repository.getContents(forceRefresh = false)
        val cached = repository.getContents(forceRefresh = false)

        assertEquals("<html>top news</html>", fetched.html)
        assertEquals(fetched, cached)
        assertEquals("/news/top", server.takeRequest().path)
        // A single request in total proves that the second call came from the cache and not the
        // server.
        assertEquals(1, server.requestCount)
    }
}
