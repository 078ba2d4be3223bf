/*
 * Checks LocalService's luigi fetch and its cache fallback. A failed request with nothing cached
 * surfaces as an error, a successful one is cached, and a failed forced refresh then answers the
 * cached agendas.
 */
package jp.co.weltalin.android.yjtop.application.stream

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class LocalServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()
    private val server = api.server

    @Before
    fun setUp() {
        DomainRegistry.init(context)
    }

    @Test
    fun luigiIsAnErrorWithoutCacheAndTheCachedOneWhenARefreshFails() {
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("""{"agendas":[]}"""))
        server.enqueue(MockResponse().setResponseCode(500))
        // The code given here comes out as the jis query parameter.
        val service = LocalService("13999")

        // The first queued response is the 500 and nothing is cached yet, so the result carries an
        // error instead of a body.
        assertNotNull(service.getLuigi(true).blockingGet().error())
        // This call is unforced but still reaches the server, as the final count of 3 shows,
        // because the failed call left nothing cached.
        assertEquals(emptyList<Any>(), service.getLuigi(false).blockingGet().body().agendas)
        // takeRequest returns the oldest recorded request, which is the failed first one; it has
        // the same path.
        assertEquals("/v1/luigi?jis=13999", server.takeRequest().path)
        assertEquals(emptyList<Any>(), service.getLuigi(true).blockingGet().body().agendas) // 500: cached
        assertEquals(3, server.requestCount)
    }
}
