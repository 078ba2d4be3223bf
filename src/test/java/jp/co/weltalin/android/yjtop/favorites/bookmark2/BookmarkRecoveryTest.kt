/*
 * Robolectric tests of bookmark recovery, covering four things. They show recovery rows on the
 * favorites bookmark page, and check that BookmarkRecoveryUploadActivity sends the bookmark
 * database. They check that BookmarkRecoveryStatusCheckService turns the server's recovery status
 * into a stored YID sync status and a notification, and that the device's bookmarks are offered
 * for saving. RecoveryServer answers the recovery paths ahead of BookmarkServer and records the
 * uploads, and tests pick its answers by setting its fields. setUp empties the Bookmark table and
 * clears the service's running flag, since both outlive a test in the process.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.plugins.RxJavaPlugins
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.bookmark.BookmarkServer
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.BookmarkYidSyncStatus
import jp.co.weltalin.android.yjtop.favorites.FavoritesActivity
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.BookmarkContainerFragment
import jp.co.weltalin.android.yjtop.provider.YJABookmark3DBHelper
import jp.co.weltalin.android.yjtop.stream2.waitFor
import jp.co.weltalin.yconnect.sso.CookieIssuer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BookmarkRecoveryTest {

    @get:Rule
    val api = ApiServerRule()

    /** The bookmark API, and the recovery API: takes the uploads and answers [recoveryStatus] (an HTTP code: that error). */
    private class RecoveryServer(var recoveryStatus: String = "1", var upload: MockResponse = MockResponse()) : Dispatcher() {
        val bookmarks = BookmarkServer()
        // Request bodies of the uploads, in the order they arrived.
        val uploads = mutableListOf<String>()

        // Routes by path. A recoveryStatus of three characters becomes that HTTP code with the
        // ERROR_400001 body, so "404" gives a 404. Any other value gives a 200 whose
        // RecoveryStatus is that value, so "3" gives {"Status":{"RecoveryStatus":"3"}}.
        override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
            "/v1/bookmark/recovery" -> upload.also { uploads += request.body.readUtf8() }
            "/v1/bookmark/recovery/status" ->
                if (recoveryStatus.length == 3) MockResponse().setResponseCode(recoveryStatus.toInt()).setBody(ERROR_400001)
                else MockResponse().setBody("""{"Status":{"RecoveryStatus":"$recoveryStatus"}}""")
            else -> bookmarks.dispatch(request)
        }
    }

    private val server = RecoveryServer()
    private lateinit var registry: DomainRegistry
    private val preference get() = registry.preferenceRepositories.bookmark()

    @Before
    fun setUp() {
        api.server.dispatcher = server
        registry = DomainRegistry.init(RuntimeEnvironment.getApplication())
        // The helper outlives the test, so rows inserted by an earlier test would otherwise still
        // be in the table.
        YJABookmark3DBHelper.getInstance().writableDatabase.delete("Bookmark", null, null)
        BookmarkRecoveryStatusCheckService.setRunning(false)
    }

    @After
    fun tearDown() {
        // Undoes the NoDelay handler that one test installs, so later tests get the real
        // computation scheduler.
        RxJavaPlugins.setComputationSchedulerHandler(null)
        stopKoin()
    }

    /** The bookmark page of the favorites screen, with the row above the bookmarks (if any) shown. */
    private fun openBookmarks(headerView: Int): Pair<FavoritesActivity, View> {
        // A plain activity to start from, so the intent sent by FavoritesActivity.start can be
        // captured and then built.
        val opener = Robolectric.buildActivity(Activity::class.java).setup().get()
        FavoritesActivity.start(opener)
        val activity = Robolectric.buildActivity(FavoritesActivity::class.java, shadowOf(opener).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one container fragment is expected; single throws if there are none or several.
        activity.supportFragmentManager.fragments.filterIsInstance<BookmarkContainerFragment>().single().openFolder(0, "")
        // The header view is searched for inside the recycler view, so the wait lasts until the
        // list has bound that row.
        return activity to waitFor { activity.findViewById<RecyclerView>(R.id.recyclerview_fragment)?.findViewById(headerView) }
    }

    private fun upload(intent: Intent): Activity {
        // This cookie value, device1, is the one the first test looks for in the uploaded body.
        CookieManager.getInstance().setCookie(CookieIssuer.COOKIE_DOMAIN_URL, "B=device1")
        // The database helper lives as long as the process (made in an earlier test, it keeps that test's file).
        val database = File(YJABookmark3DBHelper.getInstance().writableDatabase.path)
        val uploaded = RuntimeEnvironment.getApplication().getDatabasePath(database.name)
        // Copies the helper's file to this application's database path under the same name, unless
        // it already is that file.
        if (database != uploaded) database.copyTo(uploaded, overwrite = true)
        val activity = Robolectric.buildActivity(BookmarkRecoveryUploadActivity::class.java, intent).setup().get()
        // Waits until the upload activity is finishing; the assertions after upload rely on this.
        waitFor { activity.takeIf { it.isFinishing } }
        return activity
    }

    private fun checkStatus() {
        val service = Robolectric.buildService(BookmarkRecoveryStatusCheckService::class.java).create().get()
        // Calls the protected onHandleWork through reflection, so the check's body runs on the
        // test thread without being enqueued.
        BookmarkRecoveryStatusCheckService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, Intent())
    }

    @Test
    fun bookmarksNeedingRecoveryShowTheirRowWhoseUploadSendsTheDatabaseAndStartsTheStatusCheck() {
        preference.setYidSyncStatus(BookmarkYidSyncStatus.NEED_RECOVERY)
        val (activity, retry) = openBookmarks(R.id.ft_bookmark_recover_btn)

        retry.performClick()
        upload(shadowOf(activity).nextStartedActivity)

        assertTrue(server.uploads.single().contains("device1"))
        // filename= marks a multipart file part, so the upload carries the database under its own
        // file name.
        assertTrue(server.uploads.single().contains("filename=\"yjabookmark3.db\""))
        assertEquals(BookmarkYidSyncStatus.RECOVERING, preference.getYidSyncStatus())
        assertTrue(BookmarkRecoveryStatusCheckService.isRunning)
    }

    @Test
    fun anUploadAlreadyRequestedReadsTheRecoveryStatusInstead() {
        // The upload fails with a 400 whose ErrorCode is 400002 instead of 400001. The status
        // endpoint is then asked, and it answers "2", which ends as MANUAL_RECOVERING.
        server.upload = MockResponse().setResponseCode(400).setBody(ERROR_400001.replace("400001", "400002"))
        server.recoveryStatus = "2"

        upload(BookmarkRecoveryUploadActivity.createIntent(RuntimeEnvironment.getApplication(), false))

        assertEquals(BookmarkYidSyncStatus.MANUAL_RECOVERING, preference.getYidSyncStatus())
    }

    @Test
    fun theStatusCheckKeepsTheRecoveryResultAndNotifies() {
        preference.bcookie = "device1"
        server.recoveryStatus = "3"

        checkStatus()

        // Status "3" is stored as RECOVERED_PARTIALLY_ERROR, and exactly one notification is
        // posted.
        assertEquals(BookmarkYidSyncStatus.RECOVERED_PARTIALLY_ERROR, preference.getYidSyncStatus())
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        assertEquals("ブックマークの復旧が完了しました", shadowOf(manager).allNotifications.single().extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun aRecoveryTheServerDoesNotKnowIsAskedForAgainAndOneItLostIsFinished() {
        preference.bcookie = "device1"
        server.recoveryStatus = "400"
        checkStatus()
        // A 400 from the status endpoint puts the status back to NEED_RECOVERY.
        assertEquals(BookmarkYidSyncStatus.NEED_RECOVERY, preference.getYidSyncStatus())

        // A 404 leads to delayed retries on the computation scheduler. NoDelay runs them at once,
        // and the status ends as FINISHED.
        server.recoveryStatus = "404"
        RxJavaPlugins.setComputationSchedulerHandler { NoDelay } // the retries' minutes pass at once
        checkStatus()
        assertEquals(BookmarkYidSyncStatus.FINISHED, preference.getYidSyncStatus())
    }

    @Test
    fun theSavedResultRowShowsTheErrorsUntilClosed() {
        preference.setYidSyncStatus(BookmarkYidSyncStatus.SYNCED_HAS_ERROR)
        val (activity, close) = openBookmarks(R.id.ft_bookmark_close)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ft_bookmark_synced_error_text).visibility)

        close.performClick()
        // Closing removes the row; the wait ends once the close view is gone from the activity.
        waitFor { activity.takeIf { it.findViewById<View>(R.id.ft_bookmark_close) == null } }

        assertEquals(BookmarkYidSyncStatus.FINISHED, preference.getYidSyncStatus())
    }

    @Test
    fun theDevicesBookmarksAreOfferedForSavingToTheAccount() {
        // With one bookmark on the device, the page shows the save offer, which is found here as
        // the l_progress view.
        YJABookmark3DBHelper.getInstance().writableDatabase.execSQL("INSERT INTO Bookmark (title, url) VALUES ('Example', 'https://example.jp/')")
        val (_, offer) = openBookmarks(R.id.l_progress)

        offer.performClick()
        val dialog = waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler::class.java)
        // Comparing whole lists also fails if any job other than the single 1300 is pending.
        assertEquals(listOf(1300), scheduler.allPendingJobs.map { it.id })
    }

    /** Runs each task at once, whatever its delay. */
    private object NoDelay : Scheduler() {
        override fun createWorker(): Worker = object : Worker() {
            // run executes before schedule returns, on the caller's thread, so the delay is
            // ignored. A task that schedules another task runs it nested inside itself.
            override fun schedule(run: Runnable, delay: Long, unit: TimeUnit): Disposable = Disposables.empty().also { run.run() }
            override fun dispose() = Unit
            // Nothing is ever left pending, so dispose does nothing and the worker always reports
            // that it is not disposed.
            override fun isDisposed() = false
        }
    }

    private companion object {
        /**
         * An error body with ErrorCode 400001. RecoveryServer sends it with the status endpoint's
         * error codes, and one test swaps the code for 400002.
         */
        const val ERROR_400001 = """{"Error":{"Code":400,"ErrorCode":400001,"Message":"m","Detail":"d","ClientErrorMessage":"c"}}"""
    }
}
