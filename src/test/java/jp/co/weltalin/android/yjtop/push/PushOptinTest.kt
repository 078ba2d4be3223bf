/*
 * Drives PushOptinIntentService and PushReceivedIntentService.onNewToken against the
 * ApiServerRule's mock server and reads the opt-in POST body. serve routes the token and opt-in
 * paths to fixed JSON and answers any other path with 404. optinBody skips requests until the
 * opt-in request arrives.
 */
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import jp.co.weltalin.android.yjtop.stream2.nextRequest

/**
 * The opt-in service registers a logged-out device for push delivery on the push server; a new FCM token
 * registers the device under it and is kept.
 */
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

    private fun serve() {
        api.server.dispatcher = object : Dispatcher() {
            // Only the encoded path picks the response; the method and the query are ignored.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/v1/push/token" -> MockResponse().setBody("""{"ResultSet":{"Result":{"Token":"tok"}}}""")
                "/v1/push/optin" -> MockResponse().setBody("""{"ResultSet":{"Result":{"Status":"ok"}}}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    /**
     * The sequence pulls requests until one hits /v1/push/optin and drops earlier ones, such as
     * the token request. If nextRequest returns null, the sequence ends and first throws
     * NoSuchElementException.
     */
    private fun optinBody(): String = generateSequence { api.server.nextRequest() }
        .first { it.requestUrl!!.encodedPath == "/v1/push/optin" }.body.readUtf8()

    @Test
    fun loggedOutOptinIsPosted() {
        serve()
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The registry is made after the server setting, as a start with the setting makes it.
        DomainRegistry.init(app)

        Robolectric.buildService(PushOptinIntentService::class.java).create().get()
            .onHandleIntent(Intent(app, PushOptinIntentService::class.java).putExtra("isLogin", false))

        assertTrue(optinBody().contains("guid=0"))
    }

    @Test
    fun newTokenRegistersTheDeviceAndIsKept() {
        serve()
        DomainRegistry.init(ApplicationProvider.getApplicationContext<Application>())

        // onNewToken is called directly, the way FCM calls it when the token changes.
        Robolectric.buildService(PushReceivedIntentService::class.java).create().get().onNewToken("fcm-token-2")

        assertTrue(optinBody().contains("did=fcm-token-2"))
        // The repository must hold the new token after the opt-in.
        assertEquals("fcm-token-2", DomainRegistry.getPushRepository().getToken())
    }
}
