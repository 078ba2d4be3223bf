/*
 * Points DownloadImageUseCase's image base URL at a local MockWebServer through a system property,
 * lets it download the default theme's tab bar images, and checks the requested paths and one
 * saved file. Eight responses, each with the body "png", are queued and eight requests are taken.
 * The property is cleared and the server is shut down after the test.
 */
package jp.co.weltalin.android.yjtop.domain.kisekae

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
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
class DownloadImageUseCaseTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()

    @After
    fun tearDown() {
        System.clearProperty(DownloadImageUseCase.IMAGE_URL_PROPERTY)
        server.shutdown()
    }

    @Test
    fun theBasicThemesTabBarImagesComeFromTheImageServerSetting() {
        // takeRequest below waits for each of the eight requests, so this count matches the number
        // of downloads the test expects.
        repeat(8) { server.enqueue(MockResponse().setBody("png")) }
        server.start()
        System.setProperty(DownloadImageUseCase.IMAGE_URL_PROPERTY, server.url("/tabbar/").toString())
        val dir = File(context.filesDir, "kisekae")

        // The use case is invoked with true, and blockingAwait waits until the Completable
        // finishes.
        DownloadImageUseCase(DomainRegistry.init(context), dir)(true).blockingAwait()

        // The paths are collected into a set, so the order of the downloads does not matter.
        val paths = (1..8).map { server.takeRequest().path }.toSet()
        assertEquals(true, "/tabbar/home_default_xx.png" in paths && "/tabbar/assist_current_xx.png" in paths)
        // Each response body is saved as the file's content, under dir/defaultTheme/image/tabbar.
        assertEquals("png", File(dir, "defaultTheme/image/tabbar/${TabBarImageFilePath.HOME_DEFAULT.fileName}").readText())
    }
}
