/*
 * Checks how the browser screen answers requests raised by its pages: downloads, geolocation
 * prompts, HTTP authentication, JavaScript alerts, full-screen views and file choosers. The shared
 * open() builds the activity and stores it, with the current tab's web view, in lateinit fields,
 * so each test calls open() before touching either. Several tests add a second tab that is not
 * shown. Requests from that tab must be refused or cancelled, while the shown tab's requests are
 * served.
 */
package jp.co.weltalin.android.yjtop.browser

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** What the pages of the browser screen ask of it: downloads, the location, an HTTP login, full screen and files. */
@RunWith(RobolectricTestRunner::class)
class BrowserPageRequestsTest {
    @Before
    fun setUpStart() = startChecked()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val url = "https://news.portal.example/articles/1"
    private lateinit var activity: BrowserActivity
    private lateinit var webView: WebView

    private fun open() {
        activity = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, url)).setup().get()
        webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView
    }

    /**
     * Looked up on each access, so it returns the fragment attached under that tag at that moment.
     */
    private val page get() = activity.supportFragmentManager.findFragmentByTag("BrowserFragment") as BrowserFragment

    /**
     * Records the outcome in answer: null while nothing is decided, "user:password" after proceed,
     * "cancel" after cancel. kept is what useHttpAuthUsernamePassword reports, and both tests pass
     * false.
     */
    private class Handler(private val kept: Boolean) : HttpAuthHandler() {
        var answer: String? = null
        override fun useHttpAuthUsernamePassword() = kept
        override fun proceed(username: String?, password: String?) { answer = "$username:$password" }
        override fun cancel() { answer = "cancel" }
    }

    @Test
    fun pageDownloadGoesToTheDownloadManager() {
        // External storage is reported as mounted before the activity is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        open()
        // Gives the tab a current history entry before the download starts.
        shadowOf(webView).pushEntryToHistory(url)

        // The arguments are the URL, user agent, an empty content disposition, the MIME type and a
        // length of 10; exactly one request must reach the download manager.
        shadowOf(webView).downloadListener.onDownloadStart("https://files.portal.example/a.zip", "PortalApp/1.0", "", "application/zip", 10)

        assertEquals(1, shadowOf(context.getSystemService(DownloadManager::class.java)).requestCount)
    }

    @Test
    fun locationOfATabNotShownIsRefused() {
        open()
        val hidden = activity.requireBrowser().addTab("https://news.portal.example/articles/2").webView
        var allowed: Boolean? = null

        // The callback records the allow flag; false means the hidden tab's request was answered
        // with a refusal.
        shadowOf(hidden).webChromeClient.onGeolocationPermissionsShowPrompt("https://news.portal.example") { _, allow, _ -> allowed = allow }

        assertEquals(false, allowed)
    }

    @Test
    fun httpLoginOfTheShownTabAsksAndAnotherTabIsRefused() {
        open()
        val shown = Handler(kept = false)

        shadowOf(webView).webViewClient.onReceivedHttpAuthRequest(webView, shown, "files.portal.example", "docs")
        // The dialog appears only after the main looper is idled, and the handler stays unanswered
        // while the dialog waits.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shown.answer)
        assertNotNull(page.childFragmentManager.findFragmentByTag("TagHttpAuthenticationDialog"))

        val hidden = activity.requireBrowser().addTab("https://files.portal.example/docs/").webView
        val other = Handler(kept = false)
        shadowOf(hidden).webViewClient.onReceivedHttpAuthRequest(hidden, other, "files.portal.example", "docs")
        // The hidden tab's request is cancelled at once, without idling the looper.
        assertEquals("cancel", other.answer)
    }

    @Test
    fun javaScriptDialogOfATabNotShownIsCancelled() {
        open()
        val hidden = activity.requireBrowser().addTab("https://news.portal.example/articles/3").webView
        val result = JsResult {}

        // false for the shown tab leaves the alert to the web view's default handling; true for
        // the hidden tab means the listener took it and cancelled the result.
        assertEquals(false, shadowOf(webView).webChromeClient.onJsAlert(webView, url, "shown", result))
        assertEquals(true, shadowOf(hidden).webChromeClient.onJsAlert(hidden, url, "hidden", result))
        assertEquals(true, shadowOf(result).wasCancelled())
    }

    @Test
    fun fullScreenViewOfThePageShowsOverIt() {
        open()
        val video = View(activity)

        // The view gets a parent while the custom view is shown and loses it again after hide.
        shadowOf(webView).webChromeClient.onShowCustomView(video) {}

        assertNotNull(video.parent)
        shadowOf(webView).webChromeClient.onHideCustomView()
        assertNull(video.parent)
    }

    @Test
    fun chosenFileGoesBackToThePage() {
        open()
        var chosen: Array<Uri>? = null
        // Chooser parameters whose createIntent supplies the GET_CONTENT intent that the screen is
        // expected to start for a result.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }

        shadowOf(webView).webChromeClient.onShowFileChooser(webView, { chosen = it }, params)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)

        val file = Uri.parse("content://media/external/images/1")
        // Returning a result for the same intent delivers the single chosen URI to the page's
        // callback.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(file))
        assertEquals(file, chosen!!.single())
    }
}
