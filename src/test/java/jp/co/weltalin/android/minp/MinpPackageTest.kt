/*
 * Drives the mini-program package flow end to end against a local mock HTTP server: the info
 * request, the bundle download that is unzipped into app storage, reuse of an installed package,
 * and removal by the delete workers. setUp points both URL system properties at the server before
 * MinpApp.init, and installs a test WorkManager with a synchronous executor, so enqueued workers
 * have run when the enqueue call returns. The dispatcher records every request path in paths, and
 * the tests read that list to count downloads. A separate test checks which program ids may name a
 * storage folder.
 */
package jp.co.weltalin.android.minp

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import jp.co.weltalin.android.minp.worker.MinpDeleteAllPackageWorker
import jp.co.weltalin.android.minp.worker.MinpDeletePackageWorker
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class MinpPackageTest {

    private val server = MockWebServer()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val paths = mutableListOf<String>()

    private val info = """{"metadata":{"title":"Coupons"},
        "detail":{"id":"prog1","text":"Loading","permissions":["location"]},
        "bundle":{"path":"/bundles/prog1","file_name":"prog1.zip"},
        "app_info":{"app_name":"Coupons"},"client_id":{"service_id":"svc"}}"""

    /**
     * Builds an in-memory zip whose entries hold the given texts; use closes the ZipOutputStream,
     * which finishes the archive, so the buffer is complete before it is served.
     */
    private fun zip(vararg entries: Pair<String, String>) = Buffer().also { buffer ->
        ZipOutputStream(buffer.outputStream()).use { zip ->
            entries.forEach { (name, text) ->
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray())
            }
        }
    }

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The recorded path includes the query, so the entries carry the appid parameter,
                // while the match below uses the encoded path without it.
                paths += request.path!!
                return when (request.requestUrl!!.encodedPath) {
                    "/v1/miniprograms/prog1" -> MockResponse().setBody(info)
                    "/bundles/prog1" -> MockResponse().setBody(zip("index.html" to "<html>prog1</html>", "js/app.js" to "1"))
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.start()
        System.setProperty(MinpApp.API_URL_PROPERTY, server.url("/").toString())
        // The package base is given with its trailing slash trimmed, and the bundle path in the
        // info begins with a slash.
        System.setProperty(MinpApp.PACKAGE_URL_PROPERTY, server.url("").toString().trimEnd('/'))
        MinpApp.init("app1")
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun packageIsFetchedUnpackedAndDeleted() {
        val service = MinpService(context, MinpApp.getInstance())
        val miniProgramInfo = service.fetchMiniProgramInfo("prog1", false).blockingGet()
        assertEquals("Coupons", miniProgramInfo.metadata.title)

        val entity = service.loadPackage("prog1", miniProgramInfo).blockingGet()
        assertEquals("<html>prog1</html>", File(entity.url).readText())
        // Exactly two requests were made, the info and then the bundle, each with appid=app1
        // added.
        assertEquals(listOf("/v1/miniprograms/prog1?appid=app1", "/bundles/prog1?appid=app1"), paths)
        // The temporary download folder under minp is gone once the package is installed.
        assertFalse(File(context.filesDir, "minp/temp").exists())

        // Installed: loading again downloads nothing.
        service.loadPackage("prog1", miniProgramInfo).blockingGet()
        assertEquals(2, paths.size)

        MinpDeletePackageWorker.enqueueNow("prog1")
        // The synchronous executor has already run the worker, so the program folder is gone at
        // this point.
        assertFalse(File(entity.baseUrl).exists())

        // Reinstalls first so the delete-all worker has a package to remove; afterward the whole
        // minp folder is gone.
        service.loadPackage("prog1", miniProgramInfo).blockingGet()
        MinpDeleteAllPackageWorker.enqueue()
        assertFalse(File(context.filesDir, "minp").exists())
    }

    @Test
    fun failedDownloadLeavesNoPackage() {
        val service = MinpService(context, MinpApp.getInstance())
        val broken = service.fetchMiniProgramInfo("prog1", false).blockingGet()
            .let { it.copy(bundle = it.bundle.copy(path = "/bundles/missing")) }
        assertTrue(runCatching { service.loadPackage("prog1", broken).blockingGet() }.isFailure)
        // A failed install leaves no program folder behind.
        assertFalse(File(service.getProgramDir("prog1")).exists())
    }

    @Test
    fun idsThatLeaveTheirFolderAreRefused() {
        val service = MinpService(context, MinpApp.getInstance())
        // Each of these ids is refused with IllegalArgumentException: the empty id, the parent
        // directory, the temp name used for downloads, and a path with a separator. A dot inside a
        // name is allowed, as the next check shows.
        for (id in listOf("", "..", "temp", "a/b")) {
            assertTrue(id, runCatching { service.getProgramDir(id) }.exceptionOrNull() is IllegalArgumentException)
        }
        assertTrue(service.getProgramDir("a.b").endsWith("/minp/a.b"))
    }
}
