/*
 * Drives DownloadService the way the slide search browser starts it: a start intent carrying URL,
 * file name and MIME type, then a fire of the alarm that start schedules. A served body must end
 * up in the file DownloadFileUtils names and raise the download notification, and a 404 must end
 * in the failure toast. MockWebServer answers requests in the order responses were enqueued, so
 * each enqueue comes before the download it serves. The second test checks name extraction alone.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.browser

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class DownloadServiceTest {

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * One MockWebServer per test instance; it starts on the first url() call and is shut down in
     * tearDown.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    /** Starts the download as the slide search browser asks for it, and lets its timer run the queue once. */
    private fun download(path: String, fileName: String) {
        val intent = Intent(app, DownloadService::class.java)
            .putExtra(DownloadService.EXTRA_DOWNLOAD_URL, server.url(path).toString())
            .putExtra(DownloadService.EXTRA_DOWNLOAD_FILE_NAME, fileName)
            .putExtra(DownloadService.EXTRA_DOWNLOAD_MIMETYPE, "application/pdf")
        Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
        // peekNextScheduledAlarm is null if the start scheduled nothing, and the !! then fails the
        // test here rather than at the assertions.
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Sending the alarm's PendingIntent delivers it now, so the queue runs without waiting for
        // the alarm's time.
        alarms.peekNextScheduledAlarm()!!.operation!!.send()
    }

    /**
     * Passes the condition to the shared waitUntil helper as its done check.
     */
    private fun idleUntil(condition: () -> Boolean) = waitUntil(done = condition)

    @Test
    fun aDownloadIsSavedAndNotifiedAndAFailedOneIsToldOfIt() {
        // The storage state is set to mounted before any download starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        server.enqueue(MockResponse().setBody("%PDF report"))
        download("/files/report.pdf", "report.pdf")
        // The notification under DOWNLOAD_NOTIFICATION_ID marks the first download as finished;
        // the file is read only after that.
        idleUntil { notifications.getNotification(DownloadService.DOWNLOAD_NOTIFICATION_ID) != null }
        // The path for "report.pdf" comes from getFilePath with false as its second argument, so
        // the check reads the same file the service wrote.
        assertEquals("%PDF report", File(DownloadFileUtils(app).getFilePath("report.pdf", false)).readText())

        // The second download gets a 404, queued behind the first response.
        server.enqueue(MockResponse().setResponseCode(404))
        download("/files/missing.pdf", "missing.pdf")
        idleUntil { ShadowToast.getTextOfLatestToast() == "ダウンロードできませんでした" }
    }

    @Test
    fun aDownloadFromASiteRootGetsNoNameFromItsPath() {
        // The URL's path is just "/", with nothing after the last slash, so getFileName returns
        // null.
        assertEquals(null, DownloadFileUtils.getFileName("http://example.com/"))
    }
}
