/*
 * Checks that the app's start requests FCMRegisterIntentService, and that the service, run by hand
 * against a MockWebServer, posts the stored bcookie and the build's version name once. A second
 * run of the service sends nothing. The push URL reaches the service through a system property,
 * which tearDown clears along with the server and Koin.
 */
package jp.co.weltalin.android.yjtop.push

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.BuildConfig
import jp.co.weltalin.android.yjtop.domain.repository.PushRepository
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The start asks for the push registration; the device's cookie and version go to the registration server once. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class FCMRegisterTest {

    private val server = MockWebServer()

    @After
    fun tearDown() {
        // Clearing the property stops later tests from sending registrations to this test's closed
        // server.
        System.clearProperty(PushRepository.PUSH_URL_PROPERTY)
        server.shutdown()
        // Koin holds one global context, so it is stopped here and the next test's app start can
        // begin its own.
        stopKoin()
    }

    @Test
    fun registersOnceAtStart() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Only the start request is checked. The test builds the service and drives it below.
        assertTrue(shadowOf(app).allStartedServices.any { it.component?.className == FCMRegisterIntentService::class.java.name })

        server.enqueue(MockResponse().setBody("{}"))
        System.setProperty(PushRepository.PUSH_URL_PROPERTY, server.url("/").toString())
        // The cookie must be in the "yssens" preferences before the service runs, because the body
        // below expects it as bcookie=b1.
        app.getSharedPreferences("yssens", 0).edit().putString("bcookie", "b1").commit()

        val service = Robolectric.buildService(FCMRegisterIntentService::class.java).create().get()
        service.onHandleIntent(Intent())
        // takeRequest blocks until the registration reaches the server.
        val request = server.takeRequest()
        assertEquals("/v1/push/register", request.path)
        // The token field is empty because this test stores no FCM token.
        assertEquals("token=&bcookie=b1&appver=${BuildConfig.VERSION_NAME}&os=android", request.body.readUtf8())

        // A second handling must send nothing, so the request count stays at 1.
        service.onHandleIntent(Intent())
        assertEquals(1, server.requestCount)
    }
}
