/*
 * Checks that DiscoveryService does not keep a failed refresh. The first request gets a 500 and
 * must surface as RemoteApi.HttpException, and the second request reaches the server again and
 * yields one value.
 */
package jp.co.weltalin.android.yjtop.application.lifetool

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.reactivex.schedulers.Schedulers
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class DiscoveryServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()
    private val server = api.server

    @Test
    fun aFailedRefreshIsAnErrorAndTheNextRefreshFetchesAgain() {
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("""{"results":{}}"""))
        val service = DiscoveryService(DomainRegistry.init(context))

        // trampoline runs on the test thread, so the observer already holds the result.
        service.getDiscoveryStream("13998", Schedulers.trampoline()).test().assertError(RemoteApi.HttpException::class.java)
        service.getDiscoveryStream("13998", Schedulers.trampoline()).test().assertValueCount(1)
        // The first request carries the given code as jis.
        assertEquals("13998", server.takeRequest().requestUrl!!.queryParameter("jis"))
        // Two requests show that the second call went to the server instead of reusing anything.
        assertEquals(2, server.requestCount)
    }
}
