package jp.co.weltalin.android.yjtop.application

import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi
import okhttp3.mockwebserver.MockWebServer
import org.junit.rules.ExternalResource

/** MockWebServer as the API server of [RemoteApi] (`yjtop.apiUrl`, served under [path]) while one test runs. */
class ApiServerRule(private val path: String = "/") : ExternalResource() {

    val server = MockWebServer()

    override fun before() {
        server.start()
        System.setProperty(RemoteApi.API_URL_PROPERTY, server.url(path).toString())
    }

    override fun after() {
        System.clearProperty(RemoteApi.API_URL_PROPERTY)
        server.shutdown()
    }
}
