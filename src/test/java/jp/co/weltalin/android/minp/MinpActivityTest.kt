/*
 * Runs MinpActivity against a MockWebServer whose dispatcher serves a program's info JSON and a
 * one-page zip bundle. setUp sets both base URL properties, initializes MinpApp and a test
 * WorkManager before any activity starts. The tests open the program and drive its JavaScript
 * bridge, then exercise the location permission sheet and screen recreation, then an unknown
 * program id.
 */
package jp.co.weltalin.android.minp

import android.content.Context
import android.os.Looper
import android.webkit.JsPromptResult
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import jp.co.weltalin.android.minp.bridge.openurl.OpenUrlWebViewActivity
import jp.co.weltalin.android.minp.bridge.webview.MinpFragment
import jp.co.weltalin.android.minp.dialog.MinpAlertDialogFragment
import jp.co.weltalin.android.minp.dialog.MinpPermissionBottomSheetFragment
import jp.co.weltalin.android.minp.main.MinpActivity
import jp.co.weltalin.android.minp.main.MinpErrorFragment
import jp.co.weltalin.android.yjtop.stream2.waitFor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class MinpActivityTest {

    private val server = MockWebServer()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Read each time info is built, so a test sets it before starting the activity.
     */
    private var permissions = "[]"
    /**
     * A getter, so every dispatched request sees the current permissions.
     */
    private val info get() = """{"metadata":{"title":"Coupons"},"detail":{"id":"prog2","permissions":$permissions},
        "bundle":{"path":"/bundles/prog2","file_name":"prog2.zip"},
        "app_info":{"app_name":"Coupons"},"client_id":{"service_id":"svc"}}"""

    /**
     * Built once; closing the zip stream writes its central directory into the buffer.
     */
    private val zip = Buffer().also { buffer ->
        ZipOutputStream(buffer.outputStream()).use {
            it.putNextEntry(ZipEntry("index.html"))
            it.write("<html><title>Coupons</title></html>".toByteArray())
        }
    }

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            // Any path other than the two known ones gets 404, which is how the missing program in
            // the last test fails.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/v1/miniprograms/prog2" -> MockResponse().setBody(info)
                "/bundles/prog2" -> MockResponse().setBody(zip.clone())
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        System.setProperty(MinpApp.API_URL_PROPERTY, server.url("/").toString())
        // The package URL has its trailing slash trimmed, unlike the API URL.
        System.setProperty(MinpApp.PACKAGE_URL_PROPERTY, server.url("").toString().trimEnd('/'))
        MinpApp.init("app1")
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun bridge(fragment: MinpFragment, json: String): String {
        val webView = fragment.webView
        // Bridge messages arrive as alert text. Idling the main looper lets the posted reply run
        // before the last evaluated script is read.
        shadowOf(webView).webChromeClient!!.onJsAlert(webView, "file:///", json, JsPromptResult(null))
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(webView).lastEvaluatedJavascript
    }

    @Test
    fun miniProgramOpensByIdAndAnswersItsBridge() {
        val intent = MinpActivity.createIntent(context, "prog2", "top", "q=1", false)
        val activity = Robolectric.buildActivity(MinpActivity::class.java, intent).setup().get()

        val fragment = waitFor {
            activity.supportFragmentManager.findFragmentById(R.id.container_contents) as? MinpFragment
        }
        val url = waitFor { shadowOf(fragment.webView).lastLoadedUrl }
        // The program runs from a local file, and the intent's q=1 is carried as the query string.
        assertTrue(url, url.startsWith("file://") && url.endsWith("/minp/prog2/index.html?q=1"))

        assertEquals(
            """window.MinpJSBridge.res({"id":"r1","response":{"platform":"android","platformVersion":"1.0.0"}})""",
            bridge(fragment, """{"callback":"getSystemInfo","id":"r1"}""")
        )
        // Stored under coupon here so that r3 can read back A1.
        bridge(fragment, """{"callback":"setData","id":"r2","req":{"key":"coupon","value":"A1"}}""")
        assertEquals(
            """window.MinpJSBridge.res({"id":"r3","response":{"value":"A1"}})""",
            bridge(fragment, """{"callback":"getData","id":"r3","req":{"key":"coupon"}}""")
        )
        // A call that does not fit its request is answered with bad_request.
        assertTrue(bridge(fragment, """{"callback":"getData","id":"r4"}""").contains(""""code":103"""))

        // openUrl must start OpenUrlWebViewActivity carrying the URL.
        bridge(fragment, """{"callback":"openUrl","id":"r5","req":{"url":"https://shop.example/c"}}""")
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(OpenUrlWebViewActivity::class.java.name, next.component!!.className)
        val opened = Robolectric.buildActivity(OpenUrlWebViewActivity::class.java, next).setup().get()
        // Idling lets the new activity load its page before the URL is checked.
        shadowOf(Looper.getMainLooper()).idle()
        val webView = opened.findViewById<android.webkit.WebView>(R.id.web_view_open_url)
        assertEquals("https://shop.example/c", shadowOf(webView).lastLoadedUrl)
    }

    /** A program that asks for the location first offers the choice on its sheet; denying it opens the program. */
    @Test
    fun aProgramAskingForTheLocationOffersTheChoiceAndDenyingOpensIt() {
        permissions = """["location"]"""
        val activity = Robolectric.buildActivity(MinpActivity::class.java, MinpActivity.createIntent(context, "prog2", "top", "", false)).setup().get()
        val sheet = waitFor {
            // The sheet lives in a child fragment manager, so the search looks one level below the
            // top-level fragments.
            activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<MinpPermissionBottomSheetFragment>().firstOrNull()
        }
        assertEquals("許可", sheet.requireView().findViewById<Button>(R.id.button_permission_accept).text.toString())
        val deny = sheet.requireView().findViewById<Button>(R.id.button_permission_deny)
        assertEquals("許可しない", deny.text.toString())
        // Denying must still open the program fragment.
        deny.performClick()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.container_contents) as? MinpFragment }
    }

    /** A location allowed on its sheet is still asked for when the screen is recreated before the OS is asked. */
    @Test
    fun anAllowedLocationIsStillAskedForAfterTheScreenIsRecreated() {
        permissions = """["location"]"""
        val controller = Robolectric.buildActivity(MinpActivity::class.java, MinpActivity.createIntent(context, "prog2", "top", "", false)).setup()
        val sheet = waitFor {
            controller.get().supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<MinpPermissionBottomSheetFragment>().firstOrNull()
        }
        // Accepting on the sheet comes before the OS permission prompt.
        sheet.requireView().findViewById<Button>(R.id.button_permission_accept).performClick()

        // Recreating here must not lose the pending location request; the alert dialog shows it is
        // still asked for.
        controller.recreate()
        waitFor {
            controller.get().supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<MinpAlertDialogFragment>().firstOrNull()
        }
    }

    @Test
    fun unknownMiniProgramShowsError() {
        // No route matches missing, so the info request gets 404.
        val intent = MinpActivity.createIntent(context, "missing", null, "", false)
        val activity = Robolectric.buildActivity(MinpActivity::class.java, intent).setup().get()
        val error = waitFor { activity.supportFragmentManager.findFragmentById(R.id.container_contents) as? MinpErrorFragment }
        // The server's answer is no connection failure: its text, without the retry.
        assertEquals(activity.getString(R.string.minp_error_server), error.requireView().findViewById<TextView>(R.id.textview_error_title).text)
    }
}
