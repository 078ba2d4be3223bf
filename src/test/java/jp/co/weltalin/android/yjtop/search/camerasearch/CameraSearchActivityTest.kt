/*
 * Tests the camera search flow under Robolectric: status check, camera preview, shot, upload, and
 * the result page in a web view. setUp fakes a device with a camera and a granted permission. It
 * also writes a 64 by 48 red PNG and hands its path to the camera provider through a system
 * property, so that file is the camera's picture. Each test sets a dispatcher on ApiServerRule's
 * mock server that routes by path, so the status call and the search call get their own replies.
 * It then waits with waitUntil for each asynchronous step before checking the result page, the
 * selected tab or the error dialog.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.externalboot.DispatchLauncherModule
import jp.co.weltalin.android.yjtop.search.CameraSearchLauncher
import jp.co.weltalin.android.yjtop.search.camerasearch.dialog.CameraSearchErrorDialogFragment
import jp.co.weltalin.android.yjtop.start.StartRun
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class CameraSearchActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        DomainRegistry.init(app)
        // A device with a camera the app may use, whose picture is a file.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val picture = folder.newFile("picture.png")
        picture.outputStream().use {
            // The checks below only need a nonempty upload and a PNG data URI, so any decodable
            // PNG would serve.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // tearDown clears it, since TemporaryFolder deletes this file after the test.
        System.setProperty(ProcessCameraProvider.PICTURE_PROPERTY, picture.path)
    }

    @After
    fun tearDown() {
        System.clearProperty(ProcessCameraProvider.PICTURE_PROPERTY)
        stopKoin()
    }

    private fun idleUntil(condition: () -> Boolean) = waitUntil(done = condition)

    @Test
    fun takenPictureIsSearchedAndItsResultShown() {
        api.server.dispatcher = object : Dispatcher() {
            // Routing by path answers each request whatever its order or count; unknown paths get
            // 404.
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/camera/status" -> MockResponse().setBody(
                    """{"isAvailable":true,"status":{"message":"","link":""},"info":{"message":"","link":""},"permission":{"version":-1,"terms":""}}""")
                "/v1/camera/search" -> MockResponse().setBody(
                    """{"results":[{"sourceType":"shopping","label":"apple","html":"<p>apple</p><img src=\"###CAMERA_SEARCH_INPUT_IMAGE_FILE###\">"}]}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        // The search screen's camera button.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CameraSearchLauncher.start(host, "srch_sug")
        // The launcher's start is recorded on the host, and the camera screen is built from that
        // intent.
        val activity = Robolectric.buildActivity(CameraSearchActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        // The terms were accepted (none newer): the camera view opens and shows the camera's picture.
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.tge_search_actvity_content) is CameraSearchFragment }
        val preview = activity.findViewById<androidx.camera.view.PreviewView>(R.id.preview_view)
        // A preview bitmap means the camera shows the file's picture, so the shutter can be used.
        idleUntil { preview.bitmap != null }

        // The shooting view opens with its buttons shown.
        assertTrue(activity.findViewById<android.view.View>(R.id.take_photo_button).isShown)
        activity.findViewById<android.view.View>(R.id.take_photo_button).performClick()
        val webView = activity.findViewById<WebView>(R.id.camera_search_result_web_view)
        // The result page arrives asynchronously and is loaded as HTML data, which sets
        // lastLoadDataWithBaseURL.
        idleUntil { shadowOf(webView).lastLoadDataWithBaseURL != null }

        // requestCount counts every request received so far, so this drains them all; single then
        // fails unless the search was sent exactly once.
        val requests = (1..api.server.requestCount).map { api.server.takeRequest() }
        val search = requests.single { it.requestUrl!!.encodedPath == "/v1/camera/search" }
        assertEquals("POST", search.method)
        assertTrue(search.body.size > 0)
        val page = shadowOf(webView).lastLoadDataWithBaseURL.data
        // The result page shows the picture that was sent in place of its marker.
        assertTrue(page, page.startsWith("<p>apple</p><img src=\"data:image/png;base64,"))
    }

    /** Once the first result page has loaded (reported under its address), a tap on another object's tab shows its result. */
    @Test
    @Config(shadows = [StartRun.Pages::class])
    fun aTabsTapShowsThatObjectsResult() {
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/camera/status" -> MockResponse().setBody(
                    """{"isAvailable":true,"status":{"message":"","link":""},"info":{"message":"","link":""},"permission":{"version":-1,"terms":""}}""")
                else -> MockResponse().setBody(
                    """{"results":[{"sourceType":"shopping","label":"apple","html":"<p>apple</p>"},{"sourceType":"web","label":"red","html":"<p>red</p>"}]}""")
            }
        }
        // Built without a launch intent, unlike the first test.
        val activity = Robolectric.buildActivity(CameraSearchActivity::class.java).setup().get()
        idleUntil { activity.findViewById<androidx.camera.view.PreviewView>(R.id.preview_view)?.bitmap != null }
        activity.findViewById<android.view.View>(R.id.take_photo_button).performClick()
        val webView = activity.findViewById<WebView>(R.id.camera_search_result_web_view)
        idleUntil { shadowOf(webView).lastLoadDataWithBaseURL != null }
        // Runs work still queued on the main thread before the tabs are laid out.
        shadowOf(Looper.getMainLooper()).idle()

        val tabs = activity.findViewById<RecyclerView>(R.id.result_recycler_view)
        // Measuring and laying out the list by hand makes it create view holders, so position 1
        // has one to click.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        tabs.layout(0, 0, 320, 100)
        // Position 1 is the second result, labelled red.
        tabs.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The tapped tab's HTML replaces the first result's page.
        assertEquals("<p>red</p>", shadowOf(webView).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun aFailedSearchShowsTheErrorDialog() {
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/camera/status" -> MockResponse().setBody(
                    """{"isAvailable":true,"status":{"message":"","link":""},"info":{"message":"","link":""},"permission":{"version":-1,"terms":""}}""")
                else -> MockResponse().setResponseCode(500)
            }
        }
        val activity = Robolectric.buildActivity(CameraSearchActivity::class.java).setup().get()
        idleUntil { activity.findViewById<androidx.camera.view.PreviewView>(R.id.preview_view)?.bitmap != null }
        activity.findViewById<View>(R.id.take_photo_button).performClick()

        // The dialog is found under the tag the screen gives it, the class's canonical name.
        idleUntil { activity.supportFragmentManager.findFragmentByTag(CameraSearchErrorDialogFragment::class.java.canonicalName) != null }
    }

    @Test
    fun cameraSearchLinkOpensTheCameraSearchWithItsSource() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The dispatch launcher maps this link to the camera screen and passes the link's fr value
        // on as an extra of the same name.
        DispatchLauncherModule.Launcher().launch(host, Uri.parse("yjand://camerasearch?fr=shortcut"))

        val opened = shadowOf(host).nextStartedActivity
        assertEquals(CameraSearchActivity::class.java.name, opened.component!!.className)
        assertEquals("shortcut", opened.getStringExtra("fr"))
    }
}
