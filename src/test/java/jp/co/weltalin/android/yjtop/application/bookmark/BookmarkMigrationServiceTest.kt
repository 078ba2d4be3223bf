/*
 * Drives the bookmark migration from the on-device database to the account against a mock bulk
 * API. BulkServer records every posted bulk list and answers status polls, while migrate seeds the
 * old table and then calls needsMigration, startSync, runAllMigrations and getMigrationStatus in
 * that order, blocking on each. The tests check the posted bulks, the final sync status, a slow
 * server whose poll delays are removed through a replaced computation scheduler, refused ids, and
 * the service entry point that posts a notification.
 */
package jp.co.weltalin.android.yjtop.application.bookmark

import android.content.ContentValues
import android.app.Notification
import android.app.NotificationManager
import android.content.ContextWrapper
import androidx.test.core.app.ApplicationProvider
import com.fasterxml.jackson.databind.ObjectMapper
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.plugins.RxJavaPlugins
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.common.YDigest
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.BookmarkYidSyncStatus
import jp.co.weltalin.android.yjtop.favorites.bookmark2.BookmarkSaveToYidService
import jp.co.weltalin.android.yjtop.provider.YJABookmark3DBHelper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BookmarkMigrationServiceTest {

    @get:Rule
    val api = ApiServerRule()

    /** The bulk API: keeps each posted list and refuses the ids in [refused]; the first [busyPolls] status polls are still running. */
    private class BulkServer(val refused: List<String>, val busyPolls: Int = 0) : Dispatcher() {
        // One element per POST, in arrival order; each element is the decoded list of bookmark
        // maps from the bulk form field.
        val bulks = mutableListOf<List<Map<String, Any>>>()
        // Counts GET polls across the whole run and is never reset, so each BulkServer serves one
        // migration.
        var polls = 0

        override fun dispatch(request: RecordedRequest): MockResponse {
            // Every poll answer, busy or done, carries the refused ids quoted inside ErrorId.
            val errorIds = refused.joinToString(",") { "\"$it\"" }
            if (request.method == "GET") {
                // The counter rises on each GET, so with busyPolls 2 the first two polls report
                // BulkStatus 1 and the third reports 0.
                return MockResponse().setBody("""{"Status":{"BulkStatus":${if (polls++ < busyPolls) 1 else 0},"ErrorId":[$errorIds],"Status":200,"Message":"OK"}}""")
            }
            // The body is form-encoded: the value of bulk is taken up to the next ampersand and
            // URL-decoded before it is parsed as JSON.
            val bulk = URLDecoder.decode(request.body.readUtf8().substringAfter("bulk=").substringBefore("&"), "UTF-8")
            @Suppress("UNCHECKED_CAST")
            bulks += ObjectMapper().readValue(bulk, List::class.java) as List<Map<String, Any>>
            // BulkId numbers the posts, so the first is b1 and the second b2.
            return MockResponse().setBody("""{"Status":{"BulkId":"b${bulks.size}","ErrorId":[],"Status":200,"Message":"OK"}}""")
        }
    }

    private val registry = DomainRegistry.init(ApplicationProvider.getApplicationContext())

    /** The app as the service sees it; the local database helper lives as long as the process, so its file is asked of the helper. */
    private val context = object : ContextWrapper(ApplicationProvider.getApplicationContext()) {
        override fun getDatabasePath(name: String) = File(YJABookmark3DBHelper.getInstance().writableDatabase.path)
    }

    /** The bookmarks an older version kept on the device: a folder with a page, and a page at the top. */
    private fun oldBookmarks() {
        val db = YJABookmark3DBHelper.getInstance().writableDatabase
        // Clearing the table first gives every test the same three rows, whatever earlier tests
        // left behind.
        db.delete("Bookmark", null, null)
        // insert returns the new row id, and the next row stores it as folder_id to place itself
        // inside the folder.
        val folder = db.insert("Bookmark", null, ContentValues().apply { put("title", "News"); put("is_folder", 1) })
        db.insert("Bookmark", null, ContentValues().apply { put("title", "In news"); put("url", "https://news.example.jp/"); put("folder_id", folder) })
        db.insert("Bookmark", null, ContentValues().apply { put("title", "Example"); put("url", "https://example.jp/") })
    }

    private fun migrate(server: BulkServer): BookmarkYidSyncStatus {
        api.server.dispatcher = server
        oldBookmarks()
        val service = BookmarkMigrationService(context, registry)
        // Fails early if the seeded rows are not seen as needing migration.
        assertTrue(service.needsMigration().blockingGet())
        service.startSync(registry.loginService.getYid2()).blockingGet()
        service.runAllMigrations().blockingAwait()
        return service.getMigrationStatus().blockingGet()
    }

    @Test
    fun theOldBookmarksAreSavedToTheAccountFolderByFolder() {
        val server = BulkServer(emptyList())

        assertEquals(BookmarkYidSyncStatus.SYNCED_NO_ERROR, migrate(server))

        // Ids are the digest of the title followed by the url; the folder has no url, so its text
        // ends in null.
        val folderId = YDigest.md5("Newsnull")
        // Two bulks are expected: first the top level (the folder, then the page), then the
        // folder's contents, whose page points at the folder's id; the flags are sent as 1 and 0.
        assertEquals(
            listOf(
                listOf(mapOf("is_folder" to 1, "id" to folderId, "title" to "News"),
                    mapOf("is_folder" to 0, "id" to YDigest.md5("Examplehttps://example.jp/"), "title" to "Example", "url" to "https://example.jp/")),
                listOf(mapOf("is_folder" to 0, "id" to YDigest.md5("In newshttps://news.example.jp/"), "title" to "In news",
                    "url" to "https://news.example.jp/", "folder_id" to folderId))
            ),
            server.bulks
        )
    }

    @Test
    fun aBulkThatFinishesOnTheLastPollIsSaved() {
        // Delays on the computation scheduler run at once, so the 49 busy answers cost no waiting;
        // the 50th poll is the first to report done, and the migration must still count as saved.
        RxJavaPlugins.setComputationSchedulerHandler { NoDelay }
        try {
            assertEquals(BookmarkYidSyncStatus.SYNCED_NO_ERROR, migrate(BulkServer(emptyList(), busyPolls = 49)))
        } finally {
            // Resetting in finally keeps the replaced scheduler out of later tests even when the
            // assertion fails.
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
    }

    @Test
    fun bookmarksTheServerRefusesLeaveTheMigrationWithErrors() {
        // Created before migrate runs and used only afterwards to store FINISHED, after which
        // needsMigration reports false.
        val service = BookmarkMigrationService(context, registry)

        // The server refuses the top-level page's id, which turns the outcome into
        // SYNCED_HAS_ERROR instead of SYNCED_NO_ERROR.
        assertEquals(BookmarkYidSyncStatus.SYNCED_HAS_ERROR, migrate(BulkServer(listOf(YDigest.md5("Examplehttps://example.jp/")))))

        service.saveSyncStatus(BookmarkYidSyncStatus.FINISHED).blockingGet()
        assertFalse(service.needsMigration().blockingGet())
    }

    @Test
    fun theSaveToAccountServiceRunsTheMigrationAndNotifies() {
        api.server.dispatcher = BulkServer(emptyList())
        oldBookmarks()

        // Robolectric creates the service so it has an Android lifecycle, and startMigration is
        // then awaited directly.
        Robolectric.buildService(BookmarkSaveToYidService::class.java).create().get().startMigration().blockingAwait()

        // The outcome is read from the bookmark preferences rather than from the service.
        assertEquals(BookmarkYidSyncStatus.SYNCED_NO_ERROR, registry.preferenceRepositories.bookmark().getYidSyncStatus())
        val manager = context.getSystemService(NotificationManager::class.java)
        // Exactly one notification must have been posted, and its text is checked.
        assertEquals("ブックマークをIDに保存しました", shadowOf(manager).allNotifications.single().extras.getString(Notification.EXTRA_TEXT))
    }

    /** Runs each task at once, whatever its delay (the polls are 10 s apart). */
    private object NoDelay : Scheduler() {
        override fun createWorker(): Worker = object : Worker() {
            // run executes on the calling thread before schedule returns, so the delay and unit
            // are ignored and the returned disposable cannot cancel anything.
            override fun schedule(run: Runnable, delay: Long, unit: TimeUnit): Disposable = Disposables.empty().also { run.run() }
            override fun dispose() = Unit
            override fun isDisposed() = false
        }
    }
}
