/*
 * Drives KisekaeThemeDownloadActivity end to end against the mock API server. A zip holding a
 * theme.json is served for the download link, followed by plain bodies for the icon requests. The
 * test then waits until the screen starts its next activity. The result is checked in three
 * places: the started browser intent, the stored theme id, and the theme-changed flag in the
 * kisekae preferences.
 */
package jp.co.weltalin.android.yjtop.kisekae

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.stream2.waitFor
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class KisekaeThemeDownloadActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun aThemeFromTheGalleryIsDownloadedAppliedAndItsDonePageOpened() {
        val icon = api.server.url("/icon.png").toString()
        // Four tabs times a Default and a Current key gives eight icon entries, all pointing at
        // the same server URL. This matches the eight png responses queued below.
        val icons = listOf("Home", "Trend", "Follow", "Assist")
            .flatMap { listOf("\"tab${it}Default\":\"$icon\"", "\"tab${it}Current\":\"$icon\"") }.joinToString(",")
        // Sets keys a1 to a7 to red and b1 to b7 to an empty string; the toolbar background below
        // refers to a1.
        val palette = (1..7).flatMap { listOf("\"a$it\":\"#FF0000\"", "\"b$it\":\"\"") }.joinToString(",")
        val theme = """{"meta":{"package_name":"Red","package_version":"3","kisekae_id":"1234_red","select_type":"1"},
            "data":{"toolbar":{"background":{"color":"a1"}}},"image_url":{"tabBarIcon":{$icons}},"color_palette":{$palette}}"""
        // The mock server answers in the order responses are queued, whatever the path, so the zip
        // must be queued before the icon bodies.
        api.server.enqueue(MockResponse().setBody(Buffer().write(zip("theme.json" to theme))))
        repeat(8) { api.server.enqueue(MockResponse().setBody("png")) }
        assertFalse(KisekaeSettings.getInstance().isApplied())
        val link = Uri.parse("yjand://kisekae").buildUpon()
            .appendQueryParameter("download", api.server.url("/themes/1234_red.zip").toString())
            .appendQueryParameter("title", "Red").appendQueryParameter("themeId", "1234_red").appendQueryParameter("n", "crumb")
            .build().toString()
        val intent = Intent(ApplicationProvider.getApplicationContext(), KisekaeThemeDownloadActivity::class.java)
            .putExtra("url", link).putExtra("from", "gallery")
        val screen = Robolectric.buildActivity(KisekaeThemeDownloadActivity::class.java, intent).setup().get()

        val done = waitFor { shadowOf(screen).nextStartedActivity }

        assertEquals(BrowserActivity::class.java.name, done.component?.className)
        assertEquals("https://theme.example/gallery/done.html?n=crumb&themeId=1234_red", done.dataString)
        assertEquals("1234_red", KisekaeSettings.getInstance().kisekaeId)
        assertTrue(DomainRegistry.getInstance().preferenceRepositories.kisekae().isThemeChanged())
    }

    /**
     * Builds an in-memory zip with one entry per name and text pair. The use block closes the
     * ZipOutputStream, which writes the zip's central directory before the bytes of out are read.
     */
    private fun zip(vararg files: Pair<String, String>): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip ->
            files.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() }
        }
    }.toByteArray()
}
