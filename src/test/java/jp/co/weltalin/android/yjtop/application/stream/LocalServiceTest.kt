package jp.co.weltalin.android.yjtop.application.stream

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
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
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        System.setProperty(RemoteApi.API_URL_PROPERTY, server.url("/").toString())
        DomainRegistry.init(context)
    }

    @After
    fun tearDown() {
        System.clearProperty(RemoteApi.API_URL_PROPERTY)
        server.shutdown()
    }

    @Test
    fun luigiIsAnErrorWithoutCacheAndTheCachedOneWhenARefreshFails() {
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("""{"agendas":[]}"""))
        server.enqueue(MockResponse().setResponseCode(500))
        val service = LocalService("13999")

        assertNotNull(service.getLuigi(true).blockingGet().error())
        assertEquals(emptyList<Any>(), service.getLuigi(false).blockingGet().body().agendas)
        assertEquals("/v1/luigi?jis=13999", server.takeRequest().path)
        assertEquals(emptyList<Any>(), service.getLuigi(true).blockingGet().body().agendas) // 500: cached
        assertEquals(3, server.requestCount)
    }
}
