/*
 * Tests the web contents downloader against the platform download manager and media store as
 * Robolectric provides them. Each test opens a browser activity on a page and adds a Host fragment
 * that answers the downloader's dialog and permission requests. It also pushes the page into the
 * WebView history so a referer is available. In these tests, https URLs become DownloadManager
 * requests, while data: URLs are written through a content provider registered under the media
 * store authority. The enabled setting of the downloads provider package decides whether a request
 * is queued at all.
 */
package jp.co.weltalin.android.yjtop.browser

import android.app.DownloadManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Environment
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.webkit.CookieManager
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import java.io.File
import jp.co.weltalin.android.commonbrowser.PermissionCallback
import jp.co.weltalin.android.commonbrowser.util.DownloadHandler
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class WebContentsDownloaderTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val page = "https://www.portal.example/docs/"
    private lateinit var activity: BrowserActivity

    /** Stands where the browser page sits: the downloader asks it for dialogs and permissions. */
    class Host : Fragment(), DialogConnector, AbstractDialogFragment.DialogResultListener {
        /**
         * Dialogs are built on this fragment with the requested tag; the disabled-manager test
         * later finds the dialog in this fragment's parent fragment manager.
         */
        override fun createDialogBuilder(tag: String) = AlertDialogBuilder(this).tag(tag)
        override fun dismissDialog(tag: String) {}
        override fun getPageClient(): jp.co.weltalin.android.yjtop.browser.page.BrowserPageClient? = null
        /**
         * Every permission request is granted immediately, with no prompt, so download never waits
         * on an answer.
         */
        override fun requestPermissionsWithCallback(callback: PermissionCallback, permissions: Array<String>, kind: Int) =
            callback.onGranted()
        override fun onDialogResult(requestCode: Int, resultCode: Int, params: Bundle?) {}
        override fun onDialogCancel(requestCode: Int, params: Bundle?) {}
    }

    private val connector = Host()

    @Before
    fun openPage() {
        startChecked()
        // External storage is reported as mounted before any download, which the destination check
        // under Download relies on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        activity = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, page)).setup().get()
        // The host must be attached before download runs, because the dialog path uses its
        // fragment managers.
        activity.supportFragmentManager.beginTransaction().add(connector, "host").commitNow()
        // The Referer header asserted later must equal this page URL, which the WebView now has in
        // its history.
        shadowOf(activity.requireBrowser().tabManager().getCurrentTab()!!.webView).pushEntryToHistory(page)
    }

    /**
     * Every download uses a new downloader, a fixed user agent that the first test expects back as
     * User-Agent, the given MIME type and a fresh DownloadHandler.
     */
    private fun download(url: String, mimeType: String?) = WebContentsDownloader().download(
        activity, connector, activity.requireBrowser(), url, "PortalApp/1.0", null, mimeType, DownloadHandler()
    )

    @Test
    fun pdfIsSavedToDownloadsUnderItsNameWithThePagesCookieAndReferer() {
        val url = "https://files.portal.example/docs/annual%20report.pdf"
        // The cookie is set for the exact file URL, so the downloader can copy it into the
        // request's Cookie header.
        CookieManager.getInstance().setCookie(url, "session=abc")

        download(url, "application/pdf")

        val manager = shadowOf(context.getSystemService(DownloadManager::class.java))
        assertEquals(1, manager.requestCount)
        val request = shadowOf(manager.getRequest(0))
        assertEquals(url, request.uri.toString())
        // The %20 in the last path segment is decoded to a space, both in the title and in the
        // file name under Download.
        assertEquals("annual report.pdf", request.title)
        assertTrue(request.destination.path!!.endsWith("/Download/annual report.pdf"))
        val headers = request.requestHeaders.associate { it.first to it.second }
        assertEquals("session=abc", headers["Cookie"])
        assertEquals(page, headers["Referer"])
        assertEquals("PortalApp/1.0", headers["User-Agent"])
    }

    @Test
    fun disabledDownloadManagerIsReportedAndNothingIsDownloaded() {
        // The package is installed first so its enabled state can be set; a disabled state must
        // show DOWNLOAD_MANAGER_STATE_DIALOG and queue no request.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.providers.downloads" })
        context.packageManager.setApplicationEnabledSetting(
            "com.android.providers.downloads", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0
        )

        download("https://files.portal.example/docs/a.zip", "application/zip")
        // The dialog is shown through a queued transaction, so the looper is idled before the
        // fragment lookup.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(connector.parentFragmentManager.findFragmentByTag("DOWNLOAD_MANAGER_STATE_DIALOG") is AlertDialogFragment)
        assertEquals(0, shadowOf(context.getSystemService(DownloadManager::class.java)).requestCount)
    }

    @Test
    fun explicitlyEnabledDownloadManagerDownloads() {
        // The same package explicitly enabled lets the request through, so only the disabled state
        // stops downloads here.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.providers.downloads" })
        context.packageManager.setApplicationEnabledSetting(
            "com.android.providers.downloads", PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0
        )

        download("https://files.portal.example/docs/a.pdf", "application/pdf")

        assertEquals(1, shadowOf(context.getSystemService(DownloadManager::class.java)).requestCount)
    }

    @Test
    fun fileNameRules() {
        val downloader = WebContentsDownloader()
        // A name the type does not match gets the type's extension; a known extension stays.
        assertEquals("a.pdf", downloader.resolveFileName("https://x.example/a.php", "application/pdf"))
        assertEquals("b.zip", downloader.resolveFileName("https://x.example/b.zip", "application/pdf"))
        // Over 32 characters the name becomes its MD5, keeping the extension; no path gives "file".
        assertTrue(downloader.resolveFileName("https://x.example/" + "r".repeat(40) + ".pdf", null).matches(Regex("[0-9a-f]{32}\\.pdf")))
        assertEquals("file", downloader.getFileNameFromUrl("https://x.example/"))
    }

    /** The system's media store as far as a download uses it: rows it is given and the files they name. */
    class MediaStoreProvider : ContentProvider() {
        /**
         * rows and files grow together in insert, so an entry's index is the same in both lists
         * and is also the id at the end of the returned URI.
         */
        val rows = mutableListOf<ContentValues>()
        val files = mutableListOf<File>()

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            rows += values!!
            files += File.createTempFile("download", null)
            // The first insert returns a URI ending in 0, and openFile parses that segment back
            // into the same index.
            return Uri.withAppendedPath(uri, (files.size - 1).toString())
        }

        /**
         * The caller's mode string becomes descriptor flags, so a write mode gives a writable
         * descriptor over the temp file.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(files[uri.lastPathSegment!!.toInt()], ParcelFileDescriptor.parseMode(mode))

        /**
         * The remaining operations return true, null or 0; the assertions in this class read only
         * what insert and openFile record.
         */
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun dataUrlIsWrittenToDownloadsItself() {
        // Registering the provider under MediaStore.AUTHORITY routes the downloader's media store
        // calls for the data: URLs to this instance.
        val media = Robolectric.buildContentProvider(MediaStoreProvider::class.java).create(MediaStore.AUTHORITY).get()

        download("data:text/plain;base64,SGVsbG8sIHBvcnRhbA==", "text/plain")

        val row = media.rows.single()
        assertEquals("text/plain", row.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        // The display name is 8 digits, an underscore and 6 digits, followed by the MIME subtype
        // as the extension, so text/plain gives .plain.
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches(Regex("\\d{8}_\\d{6}\\.plain")))
        // The file must hold the asserted text, so the base64 payload is decoded before it is
        // written.
        assertEquals("Hello, portal", media.files.single().readText())
    }

    @Test
    fun plainDataUrlIsWrittenDecoded() {
        val media = Robolectric.buildContentProvider(MediaStoreProvider::class.java).create(MediaStore.AUTHORITY).get()

        download("data:text/plain,Hello%2C%20portal", "text/plain")

        // Percent escapes are decoded before writing: %2C becomes a comma and %20 a space.
        assertEquals("Hello, portal", media.files.single().readText())
    }
}
