/*
 * Keeps two SQLite-backed stores: the ordered list of home modules in the HOME_MODULE table,
 * reached through YJADataDBHelper, and per-section feed articles, reached through
 * YJAMediaFeedDBHelper, together with a table of read article URLs. Each public database method
 * opens its own transaction and ends it in a finally block. Writes commit only when
 * setTransactionSuccessful was reached. Errors are printed and swallowed, so callers see an empty
 * list, null, -1 or false instead of an exception. Article getters read only the in-memory
 * per-section cache, which must first be filled by loadMediafeedArticles or a
 * changeMediafeedArticle(s) call.
 */
package jp.co.weltalin.android.yjtop.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.SparseArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import jp.co.weltalin.android.yjtop.YJAConstants;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper;
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper.ModuleItem;

public class YJADataArticleStore {

	@SuppressWarnings("unused")
	private static final String TAG = YJADataArticleStore.class.getSimpleName();

	/**
	 * Milliseconds in seven days: 1000 * 60 * 60 * 24 * 7 = 604,800,000. The int product fits,
	 * since it is below 2,147,483,647, and is then widened to long.
	 */
	private static final long SEVEN_DAYS_AGO = 1000 * 60 * 60 * 24 * 7;

	/**
	 * One HOME_MODULE row as built by getModules, which fills id, type, posType, pos, sectionId,
	 * title and service; source, data and imageUrl stay null in this class.
	 */
	public static final class YJAModModule {
		/**
		 * Row _id, kept package-private, so only code in this package can read it.
		 */
		int id;
		public int type;
		public int posType;
		public int pos;
		public String title;
		public int sectionId;
		public String source;
		public String data;
		public String service;
		public String imageUrl;
	}


	/**
	 * Returns the row with the lowest service_pos among those matching the section id, or null
	 * when the section has no row.
	 */
	public static YJAModModule getModuleBySectionId(int id) {
		final List<YJAModModule> list =
				getModules("service_section_id=?", new String[]{Integer.toString(id)}, 0);
		return (list.size() == 0 ? null : list.get(0));
	}

	/**
	 * Returns only rows whose service_pos is 1 or more, ordered by position and with no limit.
	 */
	public static List<YJAModModule> getModules(Context context) {
		return getModules("service_pos>=?", new String[]{Integer.toString(1)}, 0);
	}

	/**
	 * _id must stay first, because getModules reads it by index 0 rather than by column name.
	 */
	private static final String[] COLS = {
			"_id", "service_type", "service_pos_type", "service_pos",
			"service_section_id", "service_module_title", "service_title" };

	/**
	 * Runs an ordered query on HOME_MODULE and maps each row into a YJAModModule. A limit of 0
	 * means no LIMIT clause.
	 */
	public static List<YJAModModule> getModules(String where, String[] selectionArgs, int limit) {
		List<YJAModModule> modules = new LinkedList<YJAModModule>();
		final YJADataDBHelper dataDBHelper = YJADataDBHelper.getInstance();
		if (dataDBHelper == null) {
			return modules;
		}
		final SQLiteDatabase db = dataDBHelper.getWritableDatabase();
		if (db == null) {
			return modules;
		}
		try {
			// The transaction is never marked successful, so endTransaction rolls it back; this is
			// harmless because the method only reads.
			db.beginTransaction();
			Cursor cursor = db.query(
					"HOME_MODULE", COLS, where, selectionArgs,
					null, null, "service_pos",
					(limit == 0 ? null : Integer.toString(limit)));
			if (cursor != null) {
				cursor.moveToFirst();
				final int posIndex = cursor.getColumnIndex("service_pos");
				final int sidIndex = cursor.getColumnIndex("service_section_id");
				final int titleIndex = cursor.getColumnIndex("service_module_title");
				final int serviceIndex = cursor.getColumnIndex("service_title");
				// moveToFirst on an empty cursor returns false, so the count check keeps the
				// do-while from reading a row that does not exist.
				if (cursor.getCount() > 0) {
					do {
						YJAModModule module = new YJAModModule();
						module.id = cursor.getInt(0);
						// type and posType are set to fixed values of 4 and 1 rather than read
						// from the service_type and service_pos_type columns.
						module.type = 4;
						module.posType = 1;
						module.pos = cursor.getInt(posIndex);
						module.sectionId = cursor.getInt(sidIndex);
						module.title = cursor.getString(titleIndex);
						module.service = cursor.getString(serviceIndex);
						modules.add(module);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// If an exception is thrown partway through the loop, the rows mapped before it are still
		// returned.
		return modules;
	}

	/**
	 * Returns -1 when no helper or database is available, because queryNumEntries starts from -1.
	 */
	public static int getModuleCount() {
		return (int)queryNumEntries(null, null);
	}

	/**
	 * Appends a row for the section at the end of HOME_MODULE, copying its title and service from
	 * YJAModuleDataHelper. Nothing is inserted when the section is unknown or already has a row.
	 */
	public static void addModule(int sectionId) {
		final YJADataDBHelper dataDBHelper = YJADataDBHelper.getInstance();
		if (dataDBHelper == null) {
			return;
		}
		final SQLiteDatabase db = dataDBHelper.getWritableDatabase();
		if (db == null) {
			return;
		}
		try {
			db.beginTransaction();
			ModuleItem item = YJAModuleDataHelper.getModuleData(sectionId);
			// Returning here leaves the transaction unmarked, so the finally block rolls it back.
			if (item == null) {
				return;
			}
			// The new position equals the current row count: with 3 rows, the new row gets
			// service_pos 3.
			int pos = (int)queryNumEntriesInner(db, null, null);
			// The duplicate check runs inside the same transaction as the insert, so the count and
			// the insert see the same data.
			if ((int)queryNumEntriesInner(db, "service_section_id = ?", new String[]{Integer.toString(sectionId)}) != 0) {
				return;
			}
			final ContentValues cv = new ContentValues();
			cv.put("service_type", 4);
			cv.put("service_pos_type", 1);
			cv.put("service_pos", pos);
			cv.put("service_section_id", item.sectionId);
			cv.put("service_module_title", item.title);
			cv.put("service_title", item.service);
			db.insert("HOME_MODULE", null, cv);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Moves the module at targetPosition to position. Both position types are fixed to 1.
	 */
	public static void insertModule(int targetPosition, int position) {
		insertModule("HOME_MODULE", 1, targetPosition,
				1, position);
	}


	/**
	 * Looks up the _id of each of the two positions and performs the move in one transaction, so a
	 * failure leaves every position unchanged.
	 */
	static void insertModule(String tableName, int posType, int targetPosition,
			int oldPosType, int oldPosition) {
		final YJADataDBHelper dataDBHelper = YJADataDBHelper.getInstance();
		if (dataDBHelper == null) {
			return;
		}
		final SQLiteDatabase db = dataDBHelper.getWritableDatabase();
		if (db == null) {
			return;
		}
		try {
			db.beginTransaction();
			// Java evaluates the arguments left to right before insertModuleInner runs, so both
			// ids are read before any position changes.
			insertModuleInner(db, tableName, posType, targetPosition,
					oldPosType, oldPosition,
					getServiceId(db, posType, targetPosition),
					getServiceId(db, oldPosType, oldPosition));
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Moves the row at targetPosition to oldPosition and shifts the rows in between.
	private static void insertModuleInner(SQLiteDatabase db,
			String tableName, int posType, int targetPosition,
			int oldPosType, int oldPosition, String to, String from) {
		final ContentValues cv = new ContentValues();
		cv.clear();
		// Setting service_pos_type to 0 parks the moving row outside the posType group, so the
		// range shift below does not touch it.
		cv.put("service_pos_type", 0);
		db.update(tableName, cv,
				"service_pos_type=? AND service_pos=?",
				new String[]{Integer.toString(posType), Integer.toString(targetPosition)});
		// Example of a move with targetPosition 2 and oldPosition 5: the row at 2 is parked, rows
		// 3, 4 and 5 become 2, 3 and 4, and the parked row is then placed at 5.
		if (targetPosition < oldPosition) {
			String sqlModService = "update " + tableName +
					" set service_pos = service_pos-1 "
					+ " where service_pos_type=? AND service_pos>? AND service_pos<=?";
			String[] bindArgs = new String[]{
					Integer.toString(posType), Integer.toString(targetPosition),
					Integer.toString(oldPosition)};
			SQLiteStatement stmt = db.compileStatement(sqlModService);
			int i = 1;
			for (String arg : bindArgs) {
				stmt.bindString(i, arg);
				i++;
			}
			stmt.execute();
			stmt.close();
			cv.clear();
			cv.put("service_pos_type", posType);
			cv.put("service_pos", oldPosition);
			// The parked row is found by its _id ("to") because its service_pos_type is now 0 and
			// the position query would no longer match it.
			db.update(tableName, cv,
					"_id=?", new String[]{to});
		} else {
			// Example with targetPosition 5 and oldPosition 2: the row at 5 is parked, rows 2, 3
			// and 4 become 3, 4 and 5, and the parked row is then placed at 2.
			String sqlModService = "update " + tableName
					+ " set service_pos = service_pos+1 "
					+ " where service_pos_type=? AND service_pos>=? AND service_pos<?";
			String[] bindArgs = new String[]{
					Integer.toString(posType), Integer.toString(oldPosition),
					Integer.toString(targetPosition)};
			SQLiteStatement stmt = db.compileStatement(sqlModService);
			int i = 1;
			for (String arg : bindArgs) {
				stmt.bindString(i, arg);
				i++;
			}
			stmt.execute();
			stmt.close();
			cv.clear();
			cv.put("service_pos_type", posType);
			cv.put("service_pos", oldPosition);
			db.update(tableName, cv,
					"_id=?", new String[]{to});
		}
	}

	/**
	 * Must be called with a transaction already open on db; otherwise it throws
	 * IllegalAccessError. Returns the _id at that position type and position, or null.
	 */
	private static String getServiceId(SQLiteDatabase db, int posType, int position) {
		if (!db.inTransaction()) {
			throw new IllegalAccessError("Transactionを開始したSqliteDetabaseを指定してください。");
		}
		return getServiceId(db, "service_pos_type=? AND service_pos=?",
				new String[]{Integer.toString(posType), Integer.toString(position)},
				null, null);
	}

	/**
	 * Returns the _id of the first matching HOME_MODULE row as a string, or null when nothing
	 * matches.
	 */
	private static String getServiceId(SQLiteDatabase db, String where, String[] selectionArgs, String having, String orderBy) {
		String id = null;
		Cursor c = db.query(
				"HOME_MODULE", new String[]{"_id"},
				where, selectionArgs, null, having, orderBy);
		if (c != null) {
			if (c.getCount() != 0) {
				c.moveToFirst();
				id = c.getString(0);
			}
			c.close();
		}
		return id;
	}

	/**
	 * Removes the module of the given section and closes the gap it leaves. Example: deleting
	 * position 3 turns rows 4 and 5 into 3 and 4.
	 */
	public static void deleteModule(int sectionId) {
		final YJADataDBHelper dataDBHelper = YJADataDBHelper.getInstance();
		if (dataDBHelper == null) {
			return;
		}
		final SQLiteDatabase db = dataDBHelper.getWritableDatabase();
		if (db == null) {
			return;
		}
		try {
			db.beginTransaction();
			int position = -1;
			Cursor c = db.query("HOME_MODULE",
					new String[]{"service_pos"},
					"service_section_id=?",
					new String[]{Integer.toString(sectionId)}, null, null, null);
			if (c != null) {
				c.moveToFirst();
				if (c.getCount() > 0) {
					position = c.getInt(0);
				}
				c.close();
			}
			// -1 marks a section with no row; the early return leaves the transaction uncommitted,
			// so nothing changes.
			if (position == -1) {
				return;
			}
			// The delete matches on position alone, with any service_pos_type, so every row at
			// that position is removed.
			db.delete("HOME_MODULE",
					"service_pos=?",
					new String[]{Integer.toString(position)});
			// The shift runs in the same transaction as the delete, so positions stay contiguous
			// if both succeed and are untouched if either fails.
			db.execSQL("update HOME_MODULE set service_pos = service_pos -1 where service_pos>?",
					new String[]{Integer.toString(position)});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Wraps queryNumEntriesInner in its own transaction and returns -1 when the helper or database
	 * is missing or the query fails.
	 */
	private static long queryNumEntries(String where, String[] selectionArgs) {
		long lastId = -1L;
		final YJADataDBHelper dataDBHelper = YJADataDBHelper.getInstance();
		if (dataDBHelper == null) {
			return lastId;
		}
		final SQLiteDatabase db = dataDBHelper.getWritableDatabase();
		if (db == null) {
			return lastId;
		}
		try {
			db.beginTransaction();
			lastId = queryNumEntriesInner(db, where, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lastId;
	}

	/**
	 * count(0) yields a single row, so -1 comes back only when the cursor is null or empty. The
	 * caller must supply an open database.
	 */
	private static long queryNumEntriesInner(SQLiteDatabase db, String where, String[] selectionArgs) {
		long lastId = -1L;
		Cursor c = db.query("HOME_MODULE", new String[]{"count(0)"},
				where, selectionArgs, null, null, null);
		if (c != null) {
			if (c.getCount() != 0) {
				c.moveToFirst();
				lastId = c.getLong(0);
			}
			c.close();
		}
		return lastId;
	}


	/**
	 * One feed article. Its id is the row _id within the section's table, and description holds
	 * the raw blob.
	 */
	public static final class YJAModArticle {
		public int id;
		public int sectionId;
		public boolean isAlreadyRead;
		public String title;
		public byte[] description;
		public String url;
		public int imageWidth;
		public int imageHeight;
		public String imageUrl;

		public String status;
		public String iconName;
		public String copyright;
		public String pubDate;

		public void clear() {
			this.id = 0;
			this.sectionId = 0;
			this.isAlreadyRead = false;
			this.title = null;
			this.description = null;
			this.url = null;
			this.imageWidth = 0;
			this.imageHeight = 0;
			this.imageUrl = null;
		}
	}

	/**
	 * Stores the last shown list index for each combination of type and section, which the Next
	 * and Prev navigation methods rely on.
	 */
	private static final YJASharedPreferencesHelper sPref =
			YJASharedPreferencesHelper.getInstance();

	/**
	 * Maps section id to that section's cached article list. Every read and write of the map locks
	 * on the map itself.
	 */
	private static final SparseArray sSectionModArticles = new SparseArray<List<YJAModArticle>>();

	/**
	 * %s is replaced by the section's table name. The left join makes column 7 (b.url) non-empty
	 * only when the article URL appears in MEDIAFEED_ALREADYREAD.
	 */
	private static final String SELECT_MEDIAFEED_ARTICLES
	= "select a._id, a.article_title, a.article_description," +
			" a.article_url, a.article_image_width, a.article_image_height," +
			" a.article_image_url," +
			" b.url as url , a.article_status" +
			" , a.article_icon" +
			" , a.article_copyright" +
			", a.article_pubdate" +
			" from  %s as a LEFT JOIN "
			+ "MEDIAFEED_ALREADYREAD" +
			" as b on b.url" +
			" = a.article_url;";

	/**
	 * The ten placeholders follow this column order; insertMediafeedArticles binds them by index 1
	 * to 10.
	 */
	private static final String MEDIAFEED_ARTICLES_INSERT_SQL
	= "insert into %s ( article_title , " +
			"article_description , " +
			"article_url , " +
			"article_image_width , " +
			"article_image_height , " +
			"article_image_url , " +
			"article_status" +
			" , article_icon" +
			" , article_copyright" +
			", article_pubdate" +
			") values (? , ? , ? , ? , ? , ? , ? , ? , ? , ?);";

	private static final String MEDIAFEED_ARTICLES_DELETE_SQL
	= "DELETE FROM %s";

	/**
	 * Loads every section listed in YJAConstants.GROUP_SECTION_ARRAY_MEDIAFEED_ALL.
	 */
	public static void loadMediafeedArticles() {
		loadMediafeedArticles(Arrays.asList(YJAConstants.GROUP_SECTION_ARRAY_MEDIAFEED_ALL));
	}

	public static void clearMediafeedArticles() {
		synchronized(sSectionModArticles) {
			sSectionModArticles.clear();
		}
	}

	/**
	 * Reloads one section from the database. The query runs outside the lock, and only the map put
	 * is synchronized.
	 */
	public static void changeMediafeedArticle(int sectionId) {
		final List<YJAModArticle> now =
				getMediafeedArticlesForDatabase(sectionId, true);
		synchronized(sSectionModArticles) {
			sSectionModArticles.put(sectionId, now);
		}
	}

	/**
	 * Skips sections that already hold a non-empty cached list, so it only fills sections that are
	 * missing or empty.
	 */
	public static void loadMediafeedArticles(List<Integer> sectionIds) {
		for (int sectionId : sectionIds) {
			List<YJAModArticle> list =
					getMediafeedArticles(sectionId, false);
			if (list != null && list.size() > 0) {
				continue;
			}
			list = getMediafeedArticlesForDatabase(sectionId, true);
			synchronized(sSectionModArticles) {
				sSectionModArticles.put(sectionId, list);
			}
		}
	}

	/**
	 * Unlike loadMediafeedArticles, this reloads every given section even when it is already
	 * cached.
	 */
	public static void changeMediafeedArticles(List<Integer> sectionIds) {
		for (int sectionId : sectionIds) {
			final List<YJAModArticle> list =
					getMediafeedArticlesForDatabase(sectionId, true);
			synchronized(sSectionModArticles) {
				sSectionModArticles.put(sectionId, list);
			}
		}
	}

	/**
	 * Returns the first cached article of the section, or null when the section is not loaded or
	 * its list is empty.
	 */
	public static YJAModArticle getMediafeedArticleTop(int sectionId) {
		final List<YJAModArticle> list =
				getMediafeedArticles(sectionId, false);
		return (list != null && list.size() > 0
				? list.get(0) : null);
	}

	/**
	 * articleId is a list index, not a row _id. The method moves one step forward, saves the new
	 * index in preferences, and returns the article at that index.
	 */
	public static YJAModArticle getMediafeedArticleNext(int type, int sectionId, int articleId) {
		final List<YJAModArticle> list =
				getMediafeedArticles(sectionId, false);
		YJAModArticle rtn = null;
		if (list != null && list.size() != 0) {
			int newId = articleId + 1;
			// Wraps around at the end: with 5 articles, index 4 gives 5, which becomes 0. A stale
			// index such as 9 also wraps to 0.
			if (newId >= list.size()) {
				newId = 0;
			}
			rtn = list.get(newId);
			sPref.setArticlePreviousId(type, sectionId, newId);
		}
		return rtn;
	}

	/**
	 * Continues from the index stored by the previous Next or Prev call for this type and section.
	 */
	public static YJAModArticle getMediafeedArticleNext(int type, int sectionId) {
		return getMediafeedArticleNext(type, sectionId,
				sPref.getArticlePreviousId(type, sectionId));
	}

	/**
	 * Moves one index back, wrapping to the last article, saves the new index and returns the
	 * article there.
	 */
	public static YJAModArticle getMediafeedArticlePrev(int type, int sectionId, int articleId) {
		final List<YJAModArticle> list =
				getMediafeedArticles(sectionId, false);
		YJAModArticle rtn = null;
		if (list != null && list.size() != 0) {
			int newId = articleId - 1;
			// With 5 articles, index 0 gives -1, which becomes 4; a stale index of 9 gives 8,
			// which is out of range and also becomes 4.
			if (newId < 0 || newId >= list.size()) {
				newId = list.size() - 1;
			}
			rtn = list.get(newId);
			sPref.setArticlePreviousId(type, sectionId, newId);
		}
		return rtn;
	}

	public static YJAModArticle getMediafeedArticlePrev(int type, int sectionId) {
		return getMediafeedArticlePrev(type, sectionId,
				sPref.getArticlePreviousId(type, sectionId));
	}


	/**
	 * Returns the cached list itself, not a copy, or null when the section was never loaded.
	 */
	public static List<YJAModArticle> getMediafeedArticles(int sectionId) {
		return getMediafeedArticles(sectionId, true);
	}

	/**
	 * Searches the cached list linearly for the row _id and returns null when the section is not
	 * loaded or no article has that id.
	 */
	public static YJAModArticle getMediafeedArticleContent(int sectionId, int id) {
		synchronized(sSectionModArticles) {
			final List<YJAModArticle> list =
					(List<YJAModArticle>)sSectionModArticles.get(sectionId);
			if (list != null ) {
				for (YJAModArticle a : list) {
					if (a.id == id) {
						return a;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The lazy flag is not consulted; the method only reads the cache.
	 */
	public static List<YJAModArticle> getMediafeedArticles(int sectionId, boolean lazy) {
		synchronized(sSectionModArticles) {
			return (List<YJAModArticle>)sSectionModArticles.get(sectionId);
		}
	}

	/**
	 * Marks the cached article with that row _id as read at once, then records its URL in the read
	 * table on a background thread. The flag is set on the shared cached object, so later readers
	 * of the cache see it.
	 */
	public static void setMediafeedAlreadyRead(int sectionId, int articleId) {
		final List<YJAModArticle> list = getMediafeedArticles(sectionId, false);
		if (list == null) {
			return;
		}
		for (YJAModArticle article : list) {
			if (article.id == articleId) {
				article.isAlreadyRead = true;
				final YJAModArticle readArticle = article;
				YJABackgroundHandler.execute(new Runnable() {

					@Override
					public void run() {
						YJADataArticleStore.setAlreadyRead(readArticle.url);
					}
				});
				return;
			}
		}
	}

	/**
	 * Reads every article in the section's table, joined with the read table, into a new list. On
	 * any failure it returns the rows read so far, or an empty list.
	 */
	private static List<YJAModArticle> getMediafeedArticlesForDatabase(int sectionId, boolean lazy) {
		final List<YJAModArticle> articles = new ArrayList<YJAModArticle>();
		final SQLiteDatabase db = YJAMediaFeedDBHelper.getInstance().getReadableDatabase();
		Cursor c = null;
		try {
			db.beginTransaction();
			final String sql = String.format(
					SELECT_MEDIAFEED_ARTICLES,
					YJAMediaFeedDBHelper.getTableName(sectionId));
			c = db.rawQuery(sql, null);
			// Returning here still runs the finally block, which ends the transaction.
			if (c == null) {
				return articles;
			}
			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					final YJAModArticle article = new YJAModArticle();
					article.id = c.getInt(0);
					article.sectionId = sectionId;
					article.title = c.getString(1);
					// When lazy is false, the description blob is not loaded and stays null.
					if (lazy) {
						article.description = c.getBlob(2);
					}
					article.url = c.getString(3);
					article.imageWidth = c.getInt(4);
					article.imageHeight = c.getInt(5);
					article.imageUrl = (TextUtils.isEmpty(c.getString(6))
							? null : c.getString(6));
					// A read-table match supplies a non-empty b.url, which sets isAlreadyRead.
					article.isAlreadyRead = !TextUtils.isEmpty(c.getString(7));
					article.status = c.getString(8);
					article.iconName = c.getString(9);
					article.copyright = c.getString(10);
					article.pubDate = c.getString(11);

					articles.add(article);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {c.close();}
			try {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return articles;
	}

	/**
	 * Fetches one article matching the selection within its own transaction, returning null when
	 * none matches or on error.
	 */
	public static YJAModArticle getMediafeedArticle(int sectionId, String selection, String[] selectionArgs, String orderBy) {
		YJAModArticle article = null;
		final YJAMediaFeedDBHelper dataDBHelper = YJAMediaFeedDBHelper.getInstance();
		final SQLiteDatabase db = dataDBHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			article = getMediafeedArticleInner(db, sectionId, selection, selectionArgs, orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return article;
	}


	/**
	 * Returns the first row in orderBy order, because the query uses LIMIT 1. The column indices
	 * here differ from the join query, since there is no joined url column.
	 */
	public static YJAModArticle getMediafeedArticleInner(
			SQLiteDatabase db, int sectionId, String selection, String[] selectionArgs, String orderBy) {
		YJAModArticle article = null;
		Cursor c = db.query(
				YJAMediaFeedDBHelper.getTableName(sectionId),
				new String[]{"_id", "article_title", "article_description",
						"article_url", "article_image_width", "article_image_height",
						"article_image_url", "article_status", "article_icon",
						"article_copyright", "article_pubdate"},
						selection, selectionArgs, null, null, orderBy, "1");
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					article = new YJAModArticle();
					article.id = c.getInt(0);
					article.sectionId = sectionId;
					article.title = c.getString(1);
					article.description = c.getBlob(2);
					article.url = c.getString(3);
					article.imageWidth = c.getInt(4);
					article.imageHeight = c.getInt(5);
					article.imageUrl = (TextUtils.isEmpty(c.getString(6)) ?
							null : c.getString(6));
					article.status = c.getString(7);
					article.iconName = c.getString(8);
					article.copyright = c.getString(9);
					article.pubDate = c.getString(10);
					// The read state is not looked up here, so articles from this path always
					// start as unread.
					article.isAlreadyRead = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		}
		return article;
	}

	/**
	 * Fetches a single article by row _id straight from the database, bypassing the cache.
	 */
	private static YJAModArticle getMediafeedArticleContentForDatabase(int sectionId, int id) {
		return getMediafeedArticle(sectionId, "_id=?", new String[]{Integer.toString(id)}, null);
	}


	/**
	 * Replaces the whole content of the section's table with items in one transaction and returns
	 * true only if every insert succeeded. On failure the old rows are kept.
	 */
	public static boolean insertMediafeedArticles(int id, List<YJAModArticle> items) {
		final YJAMediaFeedDBHelper helper = YJAMediaFeedDBHelper.getInstance();
		final SQLiteDatabase db = helper.getWritableDatabase();
		SQLiteStatement stmt = null;
		final String tableName = YJAMediaFeedDBHelper.getTableName(id);
		final String sqlInsertFeed =
				String.format(MEDIAFEED_ARTICLES_INSERT_SQL, tableName);
		boolean rtn = false;
		try {
			db.beginTransaction();
			// The old rows are deleted first inside the transaction, so a later failure rolls the
			// delete back as well.
			db.execSQL(String.format(MEDIAFEED_ARTICLES_DELETE_SQL, tableName));
			stmt = db.compileStatement(sqlInsertFeed);
			for (YJAModArticle item : items) {
				// bindString and bindBlob reject null, so a null title, description or url throws
				// here, and the whole batch rolls back.
				stmt.bindString(1, item.title);
				stmt.bindBlob(2, item.description);
				stmt.bindString(3, item.url);
				stmt.bindLong(4, item.imageWidth);
				stmt.bindLong(5, item.imageHeight);
				// Empty optional strings are stored as NULL rather than as an empty text value.
				if (TextUtils.isEmpty(item.imageUrl)) {
					stmt.bindNull(6);
				} else {
					stmt.bindString(6, item.imageUrl);
				}

				if (TextUtils.isEmpty(item.status)) {
					stmt.bindNull(7);
				} else {
					stmt.bindString(7, item.status);
				}

				if (TextUtils.isEmpty(item.iconName)) {
					stmt.bindNull(8);
				} else {
					stmt.bindString(8, item.iconName);
				}

				if (TextUtils.isEmpty(item.copyright)) {
					stmt.bindNull(9);
				} else {
					stmt.bindString(9, item.copyright);
				}

				if (TextUtils.isEmpty(item.pubDate)) {
					stmt.bindNull(10);
				} else {
					stmt.bindString(10, item.pubDate);
				}

				// executeInsert returns -1 on failure; throwing here skips
				// setTransactionSuccessful, so the transaction is rolled back.
				if (stmt.executeInsert() == -1) {
					throw new RuntimeException("Insert Error Function:insertMediafeedArticles");
				}
			}
			db.setTransactionSuccessful();
			rtn = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			try {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rtn;
	}

	//既読リスト関係

	public static void setAlreadyRead(String url) {
		// Adds the URL to MEDIAFEED_ALREADYREAD unless it is already there. If the database cannot
		// be opened, the method returns without doing anything.
		final YJAMediaFeedDBHelper dataDBHelper = YJAMediaFeedDBHelper.getInstance();
		SQLiteDatabase db = null;
		try {
			db = dataDBHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			return;
		}
		Cursor c = null;
		try {
			db.beginTransaction();
			final ContentValues cv = new ContentValues();
			cv.put("url", url);
			// Counts the existing rows for this URL, so repeated calls do not insert duplicates.
			c = db.query("MEDIAFEED_ALREADYREAD", new String[]{"count(0)"},
					"url = ?", new String[]{url}, null, null, null);
			long lastId = -1L;
			if (c != null) {
				if (c.getCount() != 0) {
					c.moveToFirst();
					lastId = c.getLong(0);
				}
			}
			// For a URL that is already stored, the early return leaves the transaction unmarked,
			// and the finally block closes the cursor and ends the transaction.
			if (lastId > 0L) {
				return;
			}
			// The transaction is committed only when the insert reports a row id.
			if (db.insert("MEDIAFEED_ALREADYREAD", null, cv) != -1) {
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			// the transaction is rolled back in finally
		} finally {
			try {
				if (c != null && !c.isClosed()) {
					c.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes read-table rows whose create_date is more than seven days before now.
	 */
	public static void deleteAlreadRead() {
		final YJAMediaFeedDBHelper dataDBHelper = YJAMediaFeedDBHelper.getInstance();
		final SQLiteDatabase db = dataDBHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			// Example: if now is T milliseconds, the cutoff is T - 604,800,000.
			Date before7day = new Date(System.currentTimeMillis() - SEVEN_DAYS_AGO);
			// The fixed-width, year-first pattern makes the text comparison in the where clause
			// order the same way as time. It is formatted in the device's default time zone.
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			db.delete("MEDIAFEED_ALREADYREAD",
					"create_date < ?",
					new String[]{sdf.format(before7day)});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empties every section article table plus the read table and the other listed tables in one
	 * transaction. It returns true only when all deletes ran, and false on any error, in which
	 * case nothing is deleted.
	 */
	public static boolean deleteArticleAll() {
		final List<ModuleItem> items = YJAModuleDataHelper.getModulesData();
		final YJAMediaFeedDBHelper dataDBHelper = YJAMediaFeedDBHelper.getInstance();
		SQLiteDatabase db = null;
		try {
			db = dataDBHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			return false;
		}
		try {
			db.beginTransaction();
			for (ModuleItem item : items) {
				// Module entries whose sectionId is 0 or below have no article table, so they are
				// skipped.
				if (item.sectionId > 0) {
					db.delete(YJAMediaFeedDBHelper.getTableName(item.sectionId), null, null);
				}
			}
			db.delete("MEDIAFEED_ALREADYREAD", null, null);
			db.delete("CLOSEUP", null, null);
			db.delete("PICUP", null, null);
			db.delete("PICUP_IMAGE", null, null);
			db.delete("QURIOSITY", null, null);
			db.delete("TOP_LINK", null, null);
			db.delete("VIDEO_TOPICS", null, null);
			db.delete("PHOTO_NEWS", null, null);
			db.setTransactionSuccessful();
			// The transaction is marked successful before this return, so the finally block
			// commits it.
			return true;
		} catch (Exception e) {
			// the transaction is rolled back in finally
		} finally {
			try {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
