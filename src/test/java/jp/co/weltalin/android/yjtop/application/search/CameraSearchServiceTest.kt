/*
 * Walks the camera search flow. It fetches the status, stores the accepted permission version and
 * resizes a large bitmap. It then searches with the bitmap's bytes and embeds the picture into the
 * result HTML. Only two requests reach the server, so the second status call is served from the
 * disk cache.
 */
package jp.co.weltalin.android.yjtop.application.search

import android.content.Context
import android.graphics.Bitmap
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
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
class CameraSearchServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun aPictureIsSearchedUnderTheAcceptedTermsVersionAndTheResultPageShowsIt() = runBlocking {
        api.server.enqueue(MockResponse().setBody(
            """{"isAvailable":true,"status":{"message":"","link":""},"info":{"message":"","link":""},"permission":{"version":3,"terms":"t"}}"""
        ))
        // The result HTML holds a marker string, and embedImageInHtml replaces it with the
        // picture.
        api.server.enqueue(MockResponse().setBody(
            """{"results":[{"sourceType":"shopping","label":"cup","html":"<img src='###CAMERA_SEARCH_INPUT_IMAGE_FILE###'>"}]}"""
        ))
        val registry = DomainRegistry.init(context)
        registry.diskCache.remove(CachePolicy.CAMERA_SEARCH_STATUS.key()).blockingGet()
        val service = CameraSearchService(registry)

        val status = service.observeStatus().blockingGet()
        // This second status call must not reach the server. The two recorded requests are the
        // status and the search.
        service.observeStatus().blockingGet()
        // Storing version 3 here is what the search later sends as permittedVersion.
        registry.preferenceRepositories.search().acceptedPermissionVersion = status.permission.version
        // 2000 by 1000 is 2,000,000 pixels, and the resized picture must fit within 1,000,000.
        val picture = service.resize(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888))
        val result = service.searchByImage(service.toByteArray(picture)).blockingGet().results.single()
        val page = service.embedImageInHtml(result.html!!, picture)

        api.server.takeRequest()
        val search = api.server.takeRequest()
        assertEquals(2, api.server.requestCount)
        assertEquals("/v1/camera/search", search.requestUrl!!.encodedPath)
        // The multipart part named permittedVersion carries the one-character value 3.
        assertTrue(search.body.readUtf8().contains("name=\"permittedVersion\"\r\nContent-Length: 1\r\n\r\n3"))
        assertTrue(picture.width * picture.height <= 1_000_000)
        // The marker is replaced by a PNG data URI of the picture.
        assertTrue(page.startsWith("<img src='data:image/png;base64,"))
    }
}
