/*
 * Downloads a theme zip from the mock server, unpacks it, fetches its tab bar icons and then reads
 * the installed theme back as a skin. The zip and eight icon responses are queued in the order the
 * requests must arrive, and progress values reported through ProgressState are collected in a
 * list. After downloadTheme and then prepareTheme, the test checks the stored preferences, the
 * saved icon files, the removed temporary folder, the last progress steps and the parsed skin.
 */
package jp.co.weltalin.android.yjtop.application.kisekae

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.reactivex.functions.Consumer
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.kisekae.DresserCreator
import jp.co.weltalin.android.yjtop.domain.kisekae.KisekaeThemeCreator
import jp.co.weltalin.android.yjtop.domain.kisekae.ProgressObserver
import jp.co.weltalin.android.yjtop.domain.kisekae.ProgressState
import jp.co.weltalin.android.yjtop.domain.kisekae.TabBarImageFilePath
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class KisekaeThemeDownloadServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Filled by the progress observer as the download and preparation report.
     */
    private val progress = mutableListOf<Int>()

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun aDownloadedThemeIsUnpackedItsTabBarImagesSavedAndItReadsBackAsTheSkin() {
        val registry = DomainRegistry.init(context)
        val icon = api.server.url("/icon.png").toString()
        val icons = listOf("Home", "Trend", "Follow", "Assist")
            .flatMap { listOf("\"tab${it}Default\":\"$icon\"", "\"tab${it}Current\":\"$icon\"") }.joinToString(",")
        // Palette entries a1 to a7 carry a colour, and b1 to b7 are empty.
        val palette = (1..7).flatMap { listOf("\"a$it\":\"#FF0000\"", "\"b$it\":\"\"") }.joinToString(",")
        val theme = """{"meta":{"package_name":"Red","package_version":"3","kisekae_id":"1234_red","select_type":"1"},
            "data":{"toolbar":{"background":{"color":"a1"}}},"image_url":{"tabBarIcon":{$icons}},"color_palette":{$palette}}"""
        // The mock server answers in queue order, so the zip must be queued before the icon
        // responses.
        api.server.enqueue(MockResponse().setBody(Buffer().write(zip("theme.json" to theme))))
        // One answer for each icon URL.
        repeat(8) { api.server.enqueue(MockResponse().setBody("png")) }
        // Set to a non-zero value first, so the later check shows the run reset it to 0.
        registry.preferenceRepositories.kisekae().version = 2
        val dir = File(context.filesDir, "kisekae")
        val service = KisekaeThemeDownloadService(registry, dir, ProgressState(object : ProgressObserver {
            // The label is needed because inside this object progress would name the Int
            // parameter.
            override fun onProgress(progress: Int) { this@KisekaeThemeDownloadServiceTest.progress.add(progress) }
        }))

        service.downloadTheme(api.server.url("/themes/1234_red.zip").toString())
            .andThen(service.prepareTheme(false)).blockingAwait()

        assertEquals("/themes/1234_red.zip", api.server.takeRequest().path)
        assertEquals(0, registry.preferenceRepositories.kisekae().version)
        TabBarImageFilePath.values().forEach {
            assertEquals("png", File(dir, "theme/image/tabbar/${it.fileName}").readText())
        }
        assertTrue(registry.preferenceRepositories.kisekae().lastDownloadTime > 0)
        // The temporary folder must be gone once the theme is in place.
        assertTrue(!File(dir, "tempTheme").exists())
        // Only the steps from 80 on are checked: 80, 90 and 100, in that order.
        assertEquals(listOf(80, 90, 100), progress.filter { it >= 80 })

        var read: String? = null
        val skin = KisekaeThemeCreator(DresserCreator(context))
            .readTheme(File(dir, "theme"), Consumer { read = it.meta.kisekaeId }).blockingGet()!!
        assertEquals("1234_red", read)
        // package_version is the string 3 in the JSON but comes back as a number.
        assertEquals(3, skin.packageVersion)
        assertEquals(1, skin.selectType)
        // The toolbar's colour option keeps the palette name a1, not the colour behind it.
        assertEquals("a1", skin.dressers.get(R.id.toolbar)!!.single().options["color"])
    }

    /**
     * Closing the ZipOutputStream through use writes the end of the archive, so the bytes are
     * taken only after it.
     */
    private fun zip(vararg files: Pair<String, String>): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip ->
            files.forEach { (name, text) ->
                zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry()
            }
        }
    }.toByteArray()
}
