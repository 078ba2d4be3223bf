/*
 * Keeps bookmarks and folders in one SQLite table through a single shared instance, and every
 * database method here locks that instance. A row is either a folder (is_folder=1) or a bookmark
 * whose folder_id names its parent, with 0 meaning the root. Order within a folder comes from the
 * priority column: move renumbers a folder to 2, 4, 6 and slots a row in at an odd value between
 * two neighbours. Readers return lists, or null when the database cannot be opened. Writers run in
 * transactions and report a row id, a negative code or a boolean.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.provider.YJABookmark3DBHelper;

public class YJABookmark3Manager {

	/**
	 * The only instance, created at class load; the private constructor means callers must go
	 * through getInstance.
	 */
	private static final YJABookmark3Manager sBookmarkManager = new YJABookmark3Manager();
	private static final YJABookmark3DBHelper sDbHelper = YJABookmark3DBHelper.getInstance();

	private static final String TABLE_NAME = "Bookmark";
	private static final String VIEW_PRIORITY = "BookmarkPriority";
	private static final String ORDER_BY_PRIORITY = TABLE_NAME + ".priority asc";
	private static final String QUERY_UPDATE_PRIORITY = "UPDATE " + TABLE_NAME + " SET priority=? WHERE _id=?";
	/**
	 * Gives the moved row the target's priority plus one, taken from BookmarkPriority. With a
	 * target at 4 the row gets 5, so it sorts between 4 and the next row at 6 until the folder is
	 * renumbered.
	 */
	private static final String QUERY_CHANGE_PRIORITY = "UPDATE " + TABLE_NAME + " SET priority=(SELECT priority+1 FROM " + VIEW_PRIORITY + " WHERE _id=?) WHERE _id=?";
	/**
	 * Moves a row into folder_id and sets its priority to (rows counted for that folder in
	 * BookmarkPriority + 1) * 2. With three rows counted it becomes 8, past the 2, 4, 6 that
	 * renumbering in move produces.
	 */
	private static final String QUERY_CHANGE_FOLDER = "UPDATE " + TABLE_NAME + " SET folder_id=?, priority=(SELECT (count(*)+1)*2 FROM " + VIEW_PRIORITY + " WHERE folder_id=?) WHERE _id=?";
	/**
	 * has_favicon is worked out in SQL, so listing never reads the favicon blob; getFavicon loads
	 * that blob for one row when it is needed.
	 */
	private static final String QUERY_BOOKMARKS = "SELECT _id,is_folder,title,url, CASE WHEN favicon NOTNULL THEN 1 ELSE 0 END as has_favicon FROM " + TABLE_NAME
	                                                                                   + " WHERE folder_id=? ORDER BY " + ORDER_BY_PRIORITY;
	/**
	 * Matches only folders whose folder_id is 0, with an exact title match.
	 */
	private static final String WHERE_EXIST_FOLDER = "is_folder=1 AND folder_id=0 AND title=?";
	private static final String[] PROJECTION_EXIST_FOLDER = {"_id", "is_folder", "folder_id", "title"};
	/**
	 * A NULL is_folder counts as a bookmark, because insert sets is_folder only for folders.
	 */
	private static final String WHERE_EXIST_BOOKMARK = "(is_folder IS NULL OR is_folder<>1) AND url=?";
	private static final String[] PROJECTION_EXIST_BOOKMARK = {"_id", "is_folder", "url", "folder_id"};

	/**
	 * Read from the application context once, when the class loads; used as the title of the root
	 * entry that getAllFolders puts first.
	 */
	private static final String mRootFolderName = YJAApplication.getAppContext().getString(R.string.browser_bookmark_top);

	public static final int MAX_FOLDER_COUNT = 100;
	public static final int MAX_BOOKMARK_COUNT = 100000;

	public static final long ROOT_ID = 0L;
	/**
	 * When move is given root as its target, the moved row gets priority 1, so it sorts before the
	 * 2, 4, … of the renumbered rows.
	 */
	private static final long PRIORITY_TOP = 1L;
	private static final long ALL_FOLDER = -1L;

	private static final int IS_FOLDER = 1;

	private YJABookmark3Manager() {
	}

	public static final YJABookmark3Manager getInstance() {
		return sBookmarkManager;
	}

	/**
	 * Returns the root's direct children, folders and bookmarks alike, in priority order. The list
	 * is empty when the root has no rows and null when the open or the cursor read fails.
	 */
	public synchronized List getAllBookmarksFromRoot() {

		SQLiteDatabase db;

		try {
			db = sDbHelper.getReadableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}

		Cursor c = null;
		List<YJABookmark3Data> result = null;
		try {
			c = db.rawQuery(QUERY_BOOKMARKS, new String[] { String.valueOf( ROOT_ID ) } );
			result = new ArrayList<YJABookmark3Data>();;
			boolean next = c.moveToFirst();
			while ( next ) {
				long id = c.getLong( 0 );
				int isFolder = c.getInt( 1 );
				String title = c.getString( 2 );
				String url = c.getString( 3 );
				boolean hasFavicon = ( c.getInt( 4 ) == 1 );
				YJABookmark3Data data;
				// Folders are built with only an id and a title; every other row is built as a
				// bookmark whose parent is ROOT_ID.
				if ( isFolder == IS_FOLDER ) {
					data = new YJABookmark3Data( id, title );
				} else {
					data = new YJABookmark3Data( id,  title, url, hasFavicon, ROOT_ID );;
				}
				result.add( data );
				next = c.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Runs the same query for the given folder but builds every row as a bookmark, whatever its
	 * is_folder value. Returns null on failure, an empty list when the folder has no rows.
	 */
	public synchronized List getAllBookmarksFromFolder( long folderId ) {

		SQLiteDatabase db;

		try {
			db = sDbHelper.getReadableDatabase();
		} catch ( SQLiteException e ) {
			e.printStackTrace();
			return null;
		}

		Cursor c = null;
		List<YJABookmark3Data> result = null;
		try {
			c = db.rawQuery(QUERY_BOOKMARKS, new String[] { String.valueOf( folderId ) } );
			result = new ArrayList<YJABookmark3Data>();;
			boolean next = c.moveToFirst();
			while ( next ) {
				long id = c.getLong( 0 );
				String title = c.getString( 2 );
				String url = c.getString( 3 );
				boolean hasFavicon = ( c.getInt( 4 ) == 1 );
				YJABookmark3Data data;
					data = new YJABookmark3Data( id,  title, url, hasFavicon, folderId );
				result.add( data );
				next = c.moveToNext();
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			result = null;
		} finally {
			if ( c != null ) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * The root entry is added before the query. If reading the cursor throws, the list still comes
	 * back with root and whatever rows were read, whereas the bookmark readers return null in that
	 * case.
	 */
	public synchronized List getAllFolders() {

		SQLiteDatabase db;

		try {
			db = sDbHelper.getReadableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}

		List<YJABookmark3Data> result = new ArrayList<YJABookmark3Data>();
		result.add( new YJABookmark3Data( ROOT_ID, mRootFolderName ) );

		Cursor c = null;
		try {
			c = queryFolder( db, new String[] { "_id", "title" } );

			boolean next = c.moveToFirst();
			while (next) {
				long id = c.getLong( 0 );
				String title = c.getString( 1 );
				YJABookmark3Data data = new YJABookmark3Data( id, title );
				result.add( data );
				next = c.moveToNext();
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		} finally {
			if ( c != null ) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Returns the decoded icon for one row. It returns null when no row matches the id, when
	 * decoding gives no bitmap, or when an exception or OutOfMemoryError is caught.
	 */
	public synchronized Bitmap getFavicon( long bookmarkId ) {

		SQLiteDatabase db;

		try {
			db = sDbHelper.getReadableDatabase();
		} catch ( SQLiteException e ) {
			e.printStackTrace();
			return null;
		}

		Cursor c = null;
		Bitmap bitmap = null;
		try {
			// The id is joined into the selection as a long, so that clause holds only digits.
			c = db.query( TABLE_NAME, new String[] { "_id", "favicon" }, "_id=" + bookmarkId, null, null, null, null );
			if ( c.moveToFirst() ) {
				byte[] favicon = c.getBlob( 1 );
				try {
					bitmap = BitmapFactory.decodeByteArray( favicon, 0, favicon.length );
				} catch (OutOfMemoryError e) {
					// デコードできない場合は null のまま返す
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		} finally {
			if ( c != null ) {
				c.close();
			}
		}

		return bitmap;
	}

	/**
	 * Folders always go to root: for them, addFolder never reads data.url, data.favicon or
	 * data.folderId.
	 */
	public long addData( YJABookmark3Data data ) {
		if ( data.isFolder ) {
			return addFolder( data.title );
		} else {
			return addBookmark( data.title, data.url, data.favicon, data.folderId );
		}
	}

	public long addFolder( String title ) {
		return insert( title, true, null, null, ROOT_ID );
	}

	public long addBookmark( String title, String url, byte[] favicon, long folderId ) {
		return insert( title, false, url, favicon, folderId );
	}

	/**
	 * The helper turns the bitmap into bytes; insert stores the favicon only when that array is
	 * not empty.
	 */
	public long addBookmark( String title, String url, Bitmap favicon, long folderId ) {
		byte[] faviconArray = YJABookmark3DBHelper.bitmap2ByteArray( favicon );
		return insert( title, false, url, faviconArray, folderId );
	}

	/**
	 * Returns the new row id, -2 when a count limit is reached, or -1 when the database cannot be
	 * opened, the parent folder does not exist, or an exception is thrown. result starts at
	 * ROOT_ID (0), which means "no error so far", and each later check runs only while it is still
	 * 0.
	 */
	public synchronized long insert(String title, boolean isFolder, String url, byte[] favicon, long folderId) {
		long result = ROOT_ID;
		SQLiteDatabase db;

		try {
			db = sDbHelper.getWritableDatabase();
		} catch ( SQLiteException e ) {
			e.printStackTrace();
			return -1;
		}

		Cursor c = null;
		db.beginTransaction();
		try {
			final String[] projection = { "_id" };
			c = queryBookmark( db, projection, folderId );
			// Counts rows in the destination folder; for a folder insert folderId is ROOT_ID, so
			// this counts root rows. A folder holding 100000 rows gives -2.
			if ( c.getCount() >= MAX_BOOKMARK_COUNT ) {
				result = -2;
			}
			c.close();
			if ( result == ROOT_ID && isFolder ) {
				c = queryFolder( db, projection );
				if ( c.getCount() >= MAX_FOLDER_COUNT ) {
					result = -2;
				}
				c.close();
			}
			// Only bookmarks going into a folder other than root need their parent checked: it
			// must be an existing row with is_folder=1.
			if ( result == ROOT_ID && ! isFolder && folderId != ROOT_ID ) {
				c = db.query( TABLE_NAME, projection, "is_folder=" + IS_FOLDER + " AND _id=" + folderId, null, null, null, null );
				if ( ! c.moveToFirst() ) {
					result = -1;
				}
				c.close();
			}
			if ( result == ROOT_ID ) {
				ContentValues values = new ContentValues();
				values.put( "title", title );
				if ( isFolder ) {
					values.put( "is_folder", IS_FOLDER );
				} else {
					values.put( "url", url );
					// favicon must not be null for bookmarks, because its length is read here. An
					// empty array leaves the favicon column unset.
					if ( favicon.length > 0 ) {
						values.put( "favicon", favicon );
					}
					values.put( "folder_id", folderId );
				}
				// SQLiteDatabase.insert returns the new rowid, or -1 if the insert fails.
				result = db.insert( TABLE_NAME, null, values );
			}

			// The transaction is committed even when a check set an error code; in that case
			// nothing was written.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return -1;
		} finally {
			if (c != null) {
				c.close();
			}
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Places data right after targetData, or first when the target id is ROOT_ID, and then
	 * renumbers every row in data.folderId to 2, 4, 6, … in the new order. For example, with A=2,
	 * B=4, C=6, moving C after A gives C=3, and renumbering yields A=2, C=4, B=6.
	 */
	public synchronized boolean move( YJABookmark3Data data, YJABookmark3Data targetData ) {
		boolean result = true;
		SQLiteDatabase db;

		try {
			db = sDbHelper.getWritableDatabase();
		} catch ( SQLiteException e ) {
			e.printStackTrace();
			return false;
		}

		db.beginTransaction();
		SQLiteStatement stmt = null;
		SQLiteStatement stmt_folder = null;
		Cursor c = null;
		try {
			// stmt is compiled in both branches because the renumbering loop below reuses it.
			stmt = db.compileStatement( QUERY_UPDATE_PRIORITY );
			if ( targetData.id == ROOT_ID ) {
				stmt.bindLong( 1, PRIORITY_TOP );
				stmt.bindLong( 2, data.id );
				stmt.execute();
			} else {
				stmt_folder = db.compileStatement( QUERY_CHANGE_PRIORITY );
				stmt_folder.bindLong( 1, targetData.id );
				stmt_folder.bindLong( 2, data.id );
				stmt_folder.execute();
				stmt_folder.close();
			}

			// The order is read again inside the same transaction, so the new odd priority is
			// already in effect.
			c = queryBookmark( db, new String[] { "_id" }, data.folderId );
			long priority = ROOT_ID;
			boolean hasResult = c.moveToFirst();
			while (hasResult) {
				long targetId = c.getLong( 0 );
				// The step of two leaves an odd gap between neighbours, which the next move uses.
				priority ++;
				priority ++;
				stmt.clearBindings();
				stmt.bindLong( 1, priority );
				stmt.bindLong( 2, targetId );
				stmt.execute();
				hasResult = c.moveToNext();
			}
			c.close();
			// Setting c to null stops the finally block from closing the cursor a second time.
			c = null;

			db.setTransactionSuccessful();

		} catch (Exception e) {
			// 失敗時も結果は true のまま
		} finally {
			if ( c != null ) {
				c.close();
			}
			if ( stmt != null ) {
				stmt.close();
			}
			db.endTransaction();
		}
		return result;
	}

	/**
	 * 単一のデータのフォルダを変更
	 */
	public boolean changeFolder( YJABookmark3Data data, long folderId ) {
		return changeFolder( new long[] { data.id }, folderId );
	}
	/**
	 * 単一のブックマークのフォルダを変更
	 */
	public boolean changeFolder( long bookmarkId, long folderId ) {
		return changeFolder( new long[] { bookmarkId }, folderId );
	}
	/**
	 * 複数のブックマークのフォルダを変更
	 */
	public synchronized boolean changeFolder( long[] bookmarkIds, long folderId ) {
		SQLiteDatabase db;
		try {
			db = sDbHelper.getReadableDatabase();
		} catch ( SQLiteException e ) {
			e.printStackTrace();
			return false;
		}

		final String id = "_id";
		final String[] projection = { id };

		if ( folderId != ROOT_ID ) {
			// ROOTフォルダ移動以外はフォルダのバリデートをかける
			Cursor c = db.query( TABLE_NAME, projection, "is_folder=" + IS_FOLDER + " AND " + id + "=" + folderId, null, null, null, null );
			boolean hasResult = c.moveToFirst();
			c.close();
			if ( ! hasResult ) {
				return false;
			}
		}
		// -------------
		// 登録数がMax値を超えていないか
		// -------------
		Cursor c = queryBookmark( db, projection, folderId );
		int maxCount = MAX_BOOKMARK_COUNT - bookmarkIds.length;
		int count = c.getCount();
		c.close();
		if ( count >= maxCount ) {
			return false;
		}


		// The handle used for the checks is closed before a writable one is fetched.
		db.close();

		try {
			db = sDbHelper.getWritableDatabase();
		} catch ( SQLiteException e ) {
			e.printStackTrace();
			return false;
		}


		boolean result = false;
		db.beginTransaction();
		try {
			SQLiteStatement stmt = db.compileStatement( QUERY_CHANGE_FOLDER );
			// The count subquery is evaluated on each execute, so every id in the array gets its
			// priority from the folder as it stands at that point in the loop.
			for ( long bookmarkId : bookmarkIds ) {
				stmt.bindLong( 1, folderId );
				stmt.bindLong( 2, folderId );
				stmt.bindLong( 3, bookmarkId );
				stmt.execute();
			}
			result = true;
			db.setTransactionSuccessful();

			stmt.close();

		} catch (Exception e) {
			return result;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * True only when a root-level folder has exactly this title. Any failure to open or query
	 * gives false.
	 */
	public synchronized boolean existFolder( String title ) {
		SQLiteDatabase db;

		try {
			db = sDbHelper.getReadableDatabase();
		} catch ( SQLiteException e ) {
			e.printStackTrace();
			return false;
		}

		boolean result = true;
		Cursor c = null;
		try {
			c = db.query( TABLE_NAME, PROJECTION_EXIST_FOLDER, WHERE_EXIST_FOLDER, new String[] { title }, null, null, null );
			result = c.moveToFirst();

		} catch ( SQLiteDoneException e ) {
			return false;
		} catch ( Exception e ) {
			return false;
		} finally {
			if ( c != null && ! c.isClosed() ) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Passing -1 searches all folders, since existBookmark adds a folder filter only for values of
	 * 0 or more.
	 */
	public boolean existBookmark( String url ) {
		return existBookmark( url, -1 );
	}

	public synchronized boolean existBookmark( String url, long parentFolderId ) {
		SQLiteDatabase db;

		try {
			db = sDbHelper.getReadableDatabase();
		} catch ( SQLiteException e ) {
			e.printStackTrace();
			return false;
		}

		String selection = WHERE_EXIST_BOOKMARK;
		// A parentFolderId of 0 restricts the search to bookmarks at root.
		if ( parentFolderId >= 0 ) {
			selection += " AND folder_id=" + parentFolderId;
		}

		boolean result = true;
		Cursor c = null;
		try {
			c = db.query( TABLE_NAME, PROJECTION_EXIST_BOOKMARK, selection, new String[] { url }, null, null, null );
			result = c.moveToFirst();

		} catch ( SQLiteDoneException e ) {
			e.printStackTrace();
			return false;
		} catch ( Exception e ) {
			return false;
		} finally {
			if ( c != null && ! c.isClosed() ) {
				c.close();
			}
		}
		return result;
	}


	/**
	 * Always writes the title. For bookmarks it also writes the url and, when the converted icon
	 * is not empty, the favicon; otherwise the stored icon is kept. The change is committed and
	 * true returned only when exactly one row had this id; otherwise it is rolled back.
	 */
	public synchronized boolean update( YJABookmark3Data data ) {
		boolean result = true;
		SQLiteDatabase db;
		try {
			db = sDbHelper.getWritableDatabase();
		} catch ( SQLiteException e ) {
			e.printStackTrace();
			return false;
		}

		db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put( "title", data.title );
		if ( ! data.isFolder ) {
			values.put( "url", data.url );
			byte[] faviconArray = YJABookmark3DBHelper.bitmap2ByteArray( data.favicon );
			if ( faviconArray.length > 0 ) {
				values.put( "favicon", faviconArray );
			}
		}
		int updated =  db.update( TABLE_NAME, values, "_id=" + data.id, null );
		if ( updated == 1 ) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();

		if ( updated != 1 ) {
			result = false;
		}
		return result;
	}

	public boolean delete( YJABookmark3Data data ) {

		if ( data.isFolder ) {
			return deleteFolder( data.id );
		} else {
			return deleteBookmark( new long[] { data.id } );
		}
	}

	/**
	 * Deletes every id in one transaction. An id that matches no row deletes nothing and still
	 * leaves the result true.
	 */
	public synchronized boolean deleteBookmark( long[] id ) {

		boolean result = false;
		SQLiteDatabase db;

		try {
			db = sDbHelper.getWritableDatabase();
		} catch ( SQLiteException e ) {
			e.printStackTrace();
			return result;
		}

		db.beginTransaction();
		try {
			for ( int i = 0, size = id.length; i < size; i++ ) {
				db.delete( TABLE_NAME, "_id=" + id[ i ], null );
			}
			result = true;
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
		return result;
	}

	public boolean deleteAll() {
		return deleteFolder(ROOT_ID);
	}

	/**
	 * Removes the folder row and every row whose folder_id points to it. For ROOT_ID the where
	 * clause "1" clears the whole table. Returns true when at least one row was deleted.
	 */
	public synchronized boolean deleteFolder(long folderId) {
		boolean result = false;
		SQLiteDatabase db;

		try {
			db = sDbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
			return result;
		}
		String where = "folder_id=" + folderId + " OR _id=" + folderId;
		if ( folderId == ROOT_ID ) {
			where = "1";
		}
		int rows = db.delete( TABLE_NAME, where, null );
		if ( rows > 0 ) {
			result = true;
		}
		return result;
	}


	/**
	 * Fills the table from a background thread: one folder with up to 1000 bookmarks, then folders
	 * until addFolder returns a negative value, then root bookmarks 101–1000 until a negative
	 * result. Each add takes this instance's lock separately, so other calls can run in between.
	 */
	public synchronized void addDummy() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				byte[] favicon = new byte[ 0 ];
				try {
					String rootName = "ブックマーク1000件フォルダ";
					long folderId = addFolder( rootName );
					if ( folderId > 0 ) {
						for ( long i = 1; i <= 1000; i++ ) {
							addBookmark( "ダミーブックマーク" + i, "http://hogehoge" + i, favicon, folderId );
						}
					}
					for ( int i = 2; i <= 100; i++ ) {
						String name = "ダミーフォルダ" + i;
						long result = addFolder( name );
						if ( result < 0 ) {
							break;
						}
					}
					for ( long i = 101; i <= 1000; i++ ) {
						long result = addBookmark( "ダミーブックマーク" + i, "http://hogehoge" + i, favicon, ROOT_ID );
						if ( result < 0 ) {
							break;
						}
					}
				} catch ( Exception e ) {
				}
			}
		});
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}

	/**
	 * Rows directly under folderId, in priority order. insert and changeFolder use it for
	 * counting, and move uses its order for renumbering.
	 */
	private static Cursor queryBookmark(SQLiteDatabase db, String[] projection, long folderId) {
		return db.query( TABLE_NAME, projection, "folder_id=" + folderId, null, null, null, ORDER_BY_PRIORITY );
	}

	/**
	 * Every folder row, whatever its folder_id, in priority order.
	 */
	private static Cursor queryFolder( SQLiteDatabase db, String[] projection ) {
		return db.query( TABLE_NAME, projection, "is_folder=" + IS_FOLDER, null, null, null, ORDER_BY_PRIORITY );
	}

	/**
	 * A bare insert, with no limit checks, no transaction and no lock.
	 */
	private static long insertFolder(SQLiteDatabase db, String title) {
		ContentValues values = new ContentValues();
		values.put( "title", title );
		values.put( "is_folder", IS_FOLDER );
		return db.insert( TABLE_NAME, null, values );
	}

	/**
	 * Like insertFolder, it writes a single row directly and leaves the priority and favicon
	 * columns unset.
	 */
	private static long insertBookmark( SQLiteDatabase db, String title, String url, long folderId ) {
		ContentValues values = new ContentValues();
		values.put( "title", title );
		values.put( "url", url );
		values.put( "folder_id", folderId );
		return db.insert( TABLE_NAME, null, values );
	}
}
