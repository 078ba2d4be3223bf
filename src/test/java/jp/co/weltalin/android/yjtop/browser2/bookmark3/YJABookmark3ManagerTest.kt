package jp.co.weltalin.android.yjtop.browser2.bookmark3

import jp.co.weltalin.android.yjtop.domain.repository.DatabaseRepository
import jp.co.weltalin.android.yjtop.provider.YJABookmark3DBHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The older browser's bookmarks: kept in yjabookmark3.db, where saving them to the account reads them. */
@RunWith(RobolectricTestRunner::class)
class YJABookmark3ManagerTest {

    @Test
    fun bookmarksKeptInFoldersAreTheLocalBookmarksTheAccountSaveReads() {
        YJABookmark3DBHelper.getInstance().writableDatabase.delete("Bookmark", null, null)
        val manager = YJABookmark3Manager.getInstance()

        val folder = manager.addFolder("News")
        val inFolder = manager.addBookmark("In news", "https://news.example.jp/", ByteArray(0), folder)
        val atTop = manager.addBookmark("Example", "https://example.jp/", ByteArray(0), YJABookmark3Manager.ROOT_ID)
        // A bookmark for a folder that does not exist is refused.
        assertEquals(-1L, manager.addBookmark("Lost", "https://lost.example.jp/", ByteArray(0), 999L))
        assertTrue(manager.existBookmark("https://example.jp/"))

        val repository = DatabaseRepository()
        assertEquals(listOf("News"), repository.getLocalFolders().blockingFirst().map { it.title() })
        assertEquals(listOf(inFolder), repository.getLocalBookmarks(folder, 100, 0).blockingFirst().map { it._id() })

        // Moved into the folder, it comes after the bookmark already there.
        assertTrue(manager.changeFolder(atTop, folder))
        assertEquals(listOf("In news", "Example"), repository.getLocalBookmarks(folder, 100, 0).blockingFirst().map { it.title() })

        // Deleting the folder deletes what it holds.
        assertTrue(manager.deleteFolder(folder))
        assertEquals(0L, repository.getBookmarkCount().blockingFirst())
    }
}
