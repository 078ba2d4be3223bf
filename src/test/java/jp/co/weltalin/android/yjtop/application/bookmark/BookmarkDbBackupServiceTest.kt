/*
 * Runs the bookmark database backup against the Robolectric app's real database and files
 * directories. Each test writes a small database file, calls backupDb once per number and blocks
 * on each call so the backups happen in that order, then inspects the files left under
 * bookmark_backup.
 */
package jp.co.weltalin.android.yjtop.application.bookmark

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class BookmarkDbBackupServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun theDatabaseIsCopiedPerUserAndOnlyTheTwoHighestNamedBackupsStay() {
        // The parent directory is created first because writeText needs the databases directory to
        // exist.
        val db = context.getDatabasePath("yjabookmark3.db").apply { parentFile!!.mkdirs(); writeText("rows") }
        val service = BookmarkDbBackupService(DomainRegistry.init(context), context)

        // Three backups run one at a time, in the order 1, 3, 2.
        listOf(1, 3, 2).forEach { service.backupDb(it).blockingAwait() }
        db.writeText("rows 2")
        // A second backup for 2 after the database changed: the listing below keeps only .2 and
        // .3, and .2 holds the new text, so the file for 1 is gone and a repeated number replaces
        // its file.
        service.backupDb(2).blockingAwait()

        val dir = File(context.filesDir, "bookmark_backup")
        assertEquals(listOf("yjabookmark3.db.2", "yjabookmark3.db.3"), dir.list()!!.sorted())
        assertEquals("rows 2", File(dir, "yjabookmark3.db.2").readText())
    }

    @Test
    fun theBackupJustWrittenStaysWhenItsNameSortsLowest() {
        context.getDatabasePath("yjabookmark3.db").apply { parentFile!!.mkdirs(); writeText("rows") }
        val service = BookmarkDbBackupService(DomainRegistry.init(context), context)

        // Written in the order 2, 3, 1, so the last file has the lowest name and must still exist
        // afterwards.
        listOf(2, 3, 1).forEach { service.backupDb(it).blockingAwait() }

        assertTrue(File(context.filesDir, "bookmark_backup/yjabookmark3.db.1").exists())
    }
}
