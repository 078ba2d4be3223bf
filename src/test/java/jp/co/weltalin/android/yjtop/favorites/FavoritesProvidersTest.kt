/*
 * Queries the app's bookmark and most-visited content providers through the application's
 * ContentResolver, as another app would. Bookmark rows are written straight into the bookmark
 * database. They are read back filtered by folder and also fetched one at a time by an appended
 * row id. Most-visited rows are written through the service and read back with a limit query
 * parameter and a count-descending sort.
 */
package jp.co.weltalin.android.yjtop.favorites

import android.content.ContentUris
import android.content.ContentValues
import jp.co.weltalin.android.yjtop.application.bookmark.MostVisitedService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.util.DateTime
import jp.co.weltalin.android.yjtop.favorites.bookmark.Bookmark
import jp.co.weltalin.android.yjtop.favorites.bookmark.BookmarkContract
import jp.co.weltalin.android.yjtop.favorites.mostvisited.MostVisited
import jp.co.weltalin.android.yjtop.favorites.mostvisited.MostVisitedContract
import jp.co.weltalin.android.yjtop.provider.YJABookmark3DBHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FavoritesProvidersTest {

    private val resolver = RuntimeEnvironment.getApplication().contentResolver

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun theBookmarkProviderAnswersAnotherAppsQuery() {
        val db = YJABookmark3DBHelper.getInstance().writableDatabase
        // Clearing the table leaves only the rows inserted here.
        db.delete("Bookmark", null, null)
        // insert returns the new row id, which then serves as the folder_id of the third row.
        val folder = db.insert("Bookmark", null, ContentValues().apply { put("title", "News"); put("is_folder", 1) })
        db.insert("Bookmark", null, ContentValues().apply { put("title", "Example"); put("url", "https://example.jp/") })
        val inNews = db.insert("Bookmark", null, ContentValues().apply {
            put("title", "In news"); put("url", "https://news.example.jp/"); put("folder_id", folder)
        })

        // folder_id 0 selects the top level. The Example row is inserted without a folder_id, and
        // it is expected there, so a row without a folder is treated as top level.
        val top = resolver.query(BookmarkContract.CONTENT_URI, null, "folder_id = ?", arrayOf("0"), "priority")!!.use { c ->
            generateSequence { if (c.moveToNext()) Bookmark(c) else null }.toList()
        }
        // The row inside the folder is left out, because its folder_id is the folder's row id and
        // not 0.
        assertEquals(listOf("News", "Example"), top.map { it.title })
        assertEquals(listOf(true, false), top.map { it.isFolder })

        // Appending the row id to the content URI selects that single row.
        val one = resolver.query(ContentUris.withAppendedId(BookmarkContract.CONTENT_URI, inNews), null, null, null, null)!!
            .use { it.moveToFirst(); Bookmark(it) }
        assertEquals("In news" to folder, one.title to one.folderId)
    }

    @Test
    fun theMostVisitedProviderAnswersWithTheMostVisitedFirst() {
        val service = MostVisitedService(DomainRegistry.init(RuntimeEnvironment.getApplication()))
        val now = DateTime(System.currentTimeMillis())
        // C gets three visits, B two and A one.
        listOf("a", "b", "b", "c", "c", "c").forEach { service.upsert(it.uppercase(), "https://$it.example.jp/", now).blockingAwait() }

        // The limit parameter caps the result at two rows. With the count-descending sort, C and B
        // are kept and A is dropped.
        val uri = MostVisitedContract.CONTENT_URI.buildUpon().appendQueryParameter("limit", "2").build()
        val rows = resolver.query(uri, null, null, null, "count DESC")!!.use { c ->
            generateSequence { if (c.moveToNext()) MostVisited(c) else null }.toList()
        }
        // Visit counts come back as floats, so they are compared as 3f and 2f.
        assertEquals(listOf("C" to 3f, "B" to 2f), rows.map { it.title to it.visitCount })
    }
}
