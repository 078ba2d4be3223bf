/*
 * Reads and writes the bookmark SQLite database through three helpers: query, count and execute.
 * Each wraps one SQL statement in an Rx source, so the database is opened and the statement runs
 * only when subscribed. Saving to the account runs in steps: reset drops the view and then the
 * table, the table is created, one row per bookmark is copied in, the joining view is created and
 * statuses are set. After that, rows are paged through the view, and uuids, folder uuids and
 * statuses are written back by _id.
 */
package jp.co.weltalin.android.yjtop.domain.repository

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import io.reactivex.Completable
import io.reactivex.Observable
import jp.co.weltalin.android.yjtop.domain.database.bookmark.LocalBookmark
import jp.co.weltalin.android.yjtop.domain.database.bookmark.LocalBookmarkMigration
import jp.co.weltalin.android.yjtop.provider.YJABookmark3DBHelper

/**
 * The local bookmark database (yjabookmark3.db, the Bookmark table of [YJABookmark3DBHelper]) and the
 * BookmarkMigration table and view that saving it to the account works through.
 */
class DatabaseRepository(private val helper: () -> SQLiteOpenHelper = { YJABookmark3DBHelper.getInstance() }) {

    // Every access calls helper() again and asks it for a writable database.
    private val db: SQLiteDatabase get() = helper().writableDatabase

    // rawQuery binds only strings, so each argument is turned into one with toString; for example,
    // 5L binds as "5". The use block closes the cursor even when map throws. generateSequence
    // stops at the first null, so a map that returns null ends the list early.
    private fun <T> query(sql: String, vararg args: Any, map: (Cursor) -> T): Observable<List<T>> =
        Observable.fromCallable {
            db.rawQuery(sql, args.map { it.toString() }.toTypedArray()).use { c ->
                generateSequence { if (c.moveToNext()) map(c) else null }.toList()
            }
        }

    // A count(*) statement yields exactly one row, so first() finds it; a statement returning no
    // rows would make first() throw and the Observable emit an error.
    private fun count(sql: String, vararg args: Any): Observable<Long> = query(sql, *args) { it.getLong(0) }.map { it.first() }

    // Passes the arguments to execSQL as bind values; a SQL failure becomes the Completable's
    // error.
    private fun execute(sql: String, vararg args: Any): Completable = Completable.fromAction { db.execSQL(sql, args) }

    // Counts files and folders alike.
    fun getBookmarkCount(): Observable<Long> = count("SELECT count(*) FROM Bookmark")

    // Counts only the direct children of the folder.
    fun getBookmarkCountInFolder(folderId: Long): Observable<Long> = count("SELECT count(*) FROM Bookmark WHERE folder_id = ?", folderId)

    /** The folders named [title]. */
    fun countFoldersByTitle(title: String): Observable<Long> =
        count("SELECT count(*) FROM Bookmark WHERE is_folder IS NOT NULL AND title = ?", title)

    /** The bookmarks (not folders) with [title] and [url]. */
    fun countBookmarksByTitleAndUrl(title: String, url: String): Observable<Long> =
        count("SELECT count(*) FROM Bookmark WHERE is_folder IS NULL AND title = ? AND url = ?", title, url)

    /** [limit] bookmarks of the folder [folderId] from [offset], in their order. */
    fun getLocalBookmarks(folderId: Long, limit: Long, offset: Long): Observable<List<LocalBookmark>> =
        query("SELECT * FROM Bookmark WHERE folder_id = ? ORDER BY priority, _id LIMIT ? OFFSET ?", folderId, limit, offset) {
            LocalBookmark.from(it)
        }

    // Ordering by priority and then _id gives rows with equal priority a fixed order. The copy
    // into a MutableList lets callers change the list.
    fun getLocalFolders(): Observable<MutableList<LocalBookmark>> =
        query("SELECT * FROM Bookmark WHERE is_folder IS NOT NULL ORDER BY priority, _id") { LocalBookmark.from(it) }
            .map { it.toMutableList() }

    // Drops the view before the table it reads. IF EXISTS lets the reset succeed on a database
    // that has neither.
    fun resetBookmarkMigration(): Completable = execute("DROP VIEW IF EXISTS BookmarkMigrationView")
        .andThen(execute("DROP TABLE IF EXISTS BookmarkMigration"))

    // Has no IF NOT EXISTS, so calling it twice without resetBookmarkMigration fails. The defaults
    // give copied rows an empty uuid, an empty folder_uuid and status 0.
    fun createBookmarkMigration(): Completable = execute(
        "CREATE TABLE BookmarkMigration (_id INTEGER PRIMARY KEY, folder_id INTEGER NOT NULL DEFAULT 0," +
            " uuid TEXT NOT NULL DEFAULT '', folder_uuid TEXT NOT NULL DEFAULT '', status INTEGER NOT NULL DEFAULT 0)"
    )

    /** One migration row per bookmark. */
    fun insertBookmarkMigration(): Completable =
        execute("INSERT INTO BookmarkMigration (_id, folder_id) SELECT _id, folder_id FROM Bookmark")

    // The inner join leaves out any bookmark without a migration row, and any migration row whose
    // bookmark is gone.
    fun createBookmarkMigrationView(): Completable = execute(
        "CREATE VIEW BookmarkMigrationView AS SELECT b._id, b.is_folder, b.title, b.url, b.folder_id, b.priority," +
            " m.uuid, m.folder_uuid, m.status FROM Bookmark b JOIN BookmarkMigration m ON b._id = m._id"
    )

    /** Marks every bookmark with [status] (1: to be saved). */
    fun prepareBookmarkMigration(status: Long): Completable = execute("UPDATE BookmarkMigration SET status = ?", status)

    fun getBookmarkMigrationCount(): Observable<Long> = count("SELECT count(*) FROM BookmarkMigration")

    // Differs from getBookmarkMigrationCount when the join in createBookmarkMigrationView drops
    // rows.
    fun getBookmarkMigrationViewCount(): Observable<Long> = count("SELECT count(*) FROM BookmarkMigrationView")

    // Ordering by _id alone keeps pages from overlapping while offset steps by limit.
    fun getAllBookmarkMigrationViews(limit: Int, offset: Int): Observable<List<LocalBookmarkMigration.View>> =
        query("SELECT * FROM BookmarkMigrationView ORDER BY _id LIMIT ? OFFSET ?", limit, offset) { LocalBookmarkMigration.View.from(it) }

    // Pages through one folder in the order getLocalBookmarks uses, by priority and then _id.
    fun getBookmarkMigrationViews(folderId: Long, limit: Int, offset: Int): Observable<List<LocalBookmarkMigration.View>> =
        query("SELECT * FROM BookmarkMigrationView WHERE folder_id = ? ORDER BY priority, _id LIMIT ? OFFSET ?", folderId, limit, offset) {
            LocalBookmarkMigration.View.from(it)
        }

    /** The migration rows of the bookmarks inside a folder. */
    fun getBookmarkMigrations(): Observable<List<LocalBookmarkMigration>> =
        query("SELECT * FROM BookmarkMigration WHERE folder_id != 0") { LocalBookmarkMigration.from(it) }

    // _id is the primary key, so the list holds one row, or none when the id is unknown.
    fun getBookmarkMigration(id: Long): Observable<List<LocalBookmarkMigration>> =
        query("SELECT * FROM BookmarkMigration WHERE _id = ?", id) { LocalBookmarkMigration.from(it) }

    // Used after prepareBookmarkMigration has set statuses, to find the rows still in a given
    // state.
    fun getBookmarkMigrationsByStatus(status: Long): Observable<List<LocalBookmarkMigration>> =
        query("SELECT * FROM BookmarkMigration WHERE status = ?", status) { LocalBookmarkMigration.from(it) }

    // An unknown id updates no row, and the Completable still completes normally.
    fun updateUuid(uuid: String, id: Long): Completable = execute("UPDATE BookmarkMigration SET uuid = ? WHERE _id = ?", uuid, id)

    fun updateFolderUuid(folderUuid: String, id: Long): Completable =
        execute("UPDATE BookmarkMigration SET folder_uuid = ? WHERE _id = ?", folderUuid, id)

    // Like updateUuid, this matches by _id and completes even when no row has that id.
    fun updateBookmarkMigrationStatus(status: Long, id: Long): Completable =
        execute("UPDATE BookmarkMigration SET status = ? WHERE _id = ?", status, id)

    /** The database file's size and page counts, for a failure report. */
    fun getDbStats(): Observable<Map<String, String>> = Observable.fromCallable {
        // The values are strings so the map can go straight into a report; size is the file's
        // length in bytes.
        mapOf("path" to db.path, "page_size" to db.pageSize.toString(), "size" to java.io.File(db.path).length().toString())
    }
}
