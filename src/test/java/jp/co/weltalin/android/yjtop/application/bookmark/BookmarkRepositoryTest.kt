/*
 * Exercises BookmarkRepository end to end with BookmarkServer installed as the mock API
 * dispatcher, so every call goes over HTTP into the server's in-memory list. One test walks
 * through add, listing, folder listing, rename, reorder, move into a folder, reload by a fresh
 * repository and delete, checking the top-level titles after each step.
 */
package jp.co.weltalin.android.yjtop.application.bookmark

import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.Bookmark
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookmarkRepositoryTest {

    @get:Rule
    val api = ApiServerRule()

    private val bookmarkServer = BookmarkServer().also { api.server.dispatcher = it }

    private fun repository() = BookmarkRepository(DomainRegistry.init(ApplicationProvider.getApplicationContext()))

    /**
     * Reads only the first page of up to 100 entries at offset 0 and keeps the titles in server
     * order.
     */
    private fun titles(repository: BookmarkRepository, folderId: Long) =
        repository.load(folderId, 100, 0).blockingGet().bookmarkList.map { it.title }

    @Test
    fun aBookmarkIsAddedListedEditedMovedToAFolderAndDeleted() {
        val repository = repository()
        // The server hands out keep ids from 100 in the order of adds, so News is 100, Example 101
        // and Other 102.
        val folderId = repository.add(Bookmark.newFolder("News")).blockingGet()
        val id = repository.add(Bookmark.newBookmark("Example", "https://example.jp/", 0)).blockingGet()
        repository.add(Bookmark.newBookmark("Other", "https://other.example.jp/", 0)).blockingGet()
        assertEquals(listOf("News", "Example", "Other"), titles(repository, 0))
        assertEquals(listOf("News"), repository.getFolders().blockingGet().bookmarkList.map { it.title })

        val example = Bookmark.create(id, 0, "Example", "https://example.jp/", false)
        repository.update(example, "Example top", null, null).blockingAwait()
        // Moving 101 in front of 100 puts Example top first, and News and Other keep their order
        // after it.
        repository.move(Bookmark.create(id, 0, "Example top", "https://example.jp/", false),
            Bookmark.create(folderId, 0, "News", "", true)).blockingAwait()
        assertEquals(listOf("Example top", "News", "Other"), titles(repository, 0))

        // Only the folder is passed; example still holds the old title, yet the folder listing
        // below expects Example top, so the earlier rename stays.
        repository.update(example, null, null, folderId).blockingAwait()
        assertEquals(listOf("News", "Other"), titles(repository, 0))
        // After a restart the bookmarks are read again from the account.
        assertEquals(listOf("Example top"), titles(repository(), folderId))

        // Deleting the folder also removes the page inside it, leaving only Other.
        repository.delete(Bookmark.create(folderId, 0, "News", "", true)).blockingAwait()
        assertEquals(listOf("Other"), titles(repository, 0))
        // One entry with a total of 1 leaves no further page.
        assertFalse(repository.load(0, 100, 0).blockingGet().hasNextPage())
    }
}
