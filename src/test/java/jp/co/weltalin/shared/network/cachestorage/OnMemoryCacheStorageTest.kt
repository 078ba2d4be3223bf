/*
 * Checks that OnMemoryCacheStorage, installed as Ktor's private HttpCache storage, keeps cached
 * responses apart per login. Ktor's HttpCache decides whether a response can be cached. The
 * storage, which is given the login, separates entries by the current user. The test switches the
 * fake login's user between requests and counts how often the mock server is hit.
 */
package jp.co.weltalin.shared.network.cachestorage

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.cache.HttpCache
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import jp.co.weltalin.shared.data.login.PlatformLoginRepository
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class OnMemoryCacheStorageTest {
    private val server = MockWebServer()
    private val login = FakeLogin()
    /**
     * Responses marked private are cached only in private storage, so this storage alone decides
     * the hits.
     */
    private val client = HttpClient(OkHttp) {
        install(HttpCache) { privateStorage(OnMemoryCacheStorage(login)) }
    }

    @After
    fun tearDown() {
        client.close()
        server.shutdown()
    }

    @Test
    fun cachedResponseIsKeptPerUser() = runBlocking {
        // Each of the three responses allows private caching for 600 seconds and has its own body,
        // "r0" to "r2", so the body shows which request served it.
        repeat(3) { server.enqueue(MockResponse().setHeader("Cache-Control", "private, max-age=600").setBody("r$it")) }
        val url = server.url("/assist").toString()

        login.user = "alice"
        assertEquals("r0", client.get(url).bodyAsText())
        // The repeat for the same user comes from the cache, which the request count of 1
        // confirms.
        assertEquals("r0", client.get(url).bodyAsText())
        assertEquals(1, server.requestCount)

        login.user = "bob"
        // A different user misses the cache and takes the next queued body.
        assertEquals("r1", client.get(url).bodyAsText())

        login.user = null
        // Being logged out is a separate entry as well, so neither alice's nor bob's copy is
        // served.
        assertEquals("r2", client.get(url).bodyAsText())
        assertEquals(3, server.requestCount)
    }

    private class FakeLogin : PlatformLoginRepository {
        var user: String? = null
        override fun isLoggedIn() = user != null
        override fun logout() {}
        override fun userId() = user.orEmpty()
        override fun isPremium() = false
        override suspend fun guid() = ""
        override fun cookie() = ""
        override suspend fun guidHash() = ""
    }
}
