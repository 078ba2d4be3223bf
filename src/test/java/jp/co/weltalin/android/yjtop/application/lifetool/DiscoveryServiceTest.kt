package jp.co.weltalin.android.yjtop.application.lifetool

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.reactivex.schedulers.Schedulers
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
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
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        System.setProperty(RemoteApi.API_URL_PROPERTY, server.url("/").toString())
    }

    @After
    fun tearDown() {
        System.clearProperty(RemoteApi.API_URL_PROPERTY)
        server.shutdown()
    }

    @Test
    fun aFailedRefreshIsAnErrorAndTheNextRefreshFetchesAgain() {
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("""{"results":{}}"""))
        val service = DiscoveryService(DomainRegistry.init(context))

        service.getDiscoveryStream("13998", Schedulers.trampoline()).test().assertError(RemoteApi.HttpException::class.java)
        service.getDiscoveryStream("13998", Schedulers.trampoline()).test().assertValueCount(1)
        assertEquals("13998", server.takeRequest().requestUrl!!.queryParameter("jis"))
        assertEquals(2, server.requestCount)
    }
}
