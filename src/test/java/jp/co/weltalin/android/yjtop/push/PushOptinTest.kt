package jp.co.weltalin.android.yjtop.push

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.util.concurrent.TimeUnit

/** The opt-in service registers a logged-out device for push delivery on the push server. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class PushOptinTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun loggedOutOptinIsPosted() {
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/v1/push/token" -> MockResponse().setBody("""{"ResultSet":{"Result":{"Token":"tok"}}}""")
                "/v1/push/optin" -> MockResponse().setBody("""{"ResultSet":{"Result":{"Status":"ok"}}}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The registry is made after the server setting, as a start with the setting makes it.
        DomainRegistry.init(app)

        Robolectric.buildService(PushOptinIntentService::class.java).create().get()
            .onHandleIntent(Intent(app, PushOptinIntentService::class.java).putExtra("isLogin", false))

        val optin = generateSequence { api.server.takeRequest(10, TimeUnit.SECONDS) }
            .first { it.requestUrl!!.encodedPath == "/v1/push/optin" }
        assertTrue(optin.body.readUtf8().contains("guid=0"))
    }
}
