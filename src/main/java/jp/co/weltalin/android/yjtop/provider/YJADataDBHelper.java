/*
 * Creates and migrates one SQLite file, yjadata.db, at schema version 1001, through a single
 * shared helper instance. onCreate builds the schema by calling one create method per table, and
 * each uses IF NOT EXISTS, so calling it again on an existing table does nothing. onUpgrade runs a
 * fixed chain of version steps in ascending order, each guarded only by the old version, so an old
 * database passes through every later step in turn. Along the way, upgrades copy GENERIC values
 * into shared preferences and bookmark rows into the database owned by YJABookmark3DBHelper.
 */
package jp.co.weltalin.android.yjtop.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;

public class YJADataDBHelper extends SQLiteOpenHelper
{
    @SuppressWarnings("unused")
	private static final String TAG = YJADataDBHelper.class.getSimpleName();

	private static final String DBNAME = "yjadata.db";
	private static final int DBVERSION = 1001;
	@SuppressWarnings("unused")
	private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

	/**
	 * Built during class initialisation, so the constructor and its YJAApplication.getAppContext()
	 * call run the first time any code touches this class, before getInstance can return anything.
	 */
	private static final YJADataDBHelper sHelper = new YJADataDBHelper();

	public static final YJADataDBHelper getInstance()
	{
		return sHelper;
	}

	/** constructor for singleton */
	YJADataDBHelper()
	{
		// SQLiteOpenHelper compares DBVERSION with the version stored in the file to decide
		// whether onCreate or onUpgrade runs on first open.
		super(YJAApplication.getAppContext(), DBNAME, null, DBVERSION);
	}

	@Override
	public synchronized void onCreate(SQLiteDatabase db)
	{
		// Passing false builds the full schema, BOOKMARK2 included.
		onCreate(db, false);
	}

	/**
	 * With legacyTest true the schema is built without BOOKMARK2, which matches dropTables(db,
	 * true) leaving BOOKMARK2 in place.
	 */
	public synchronized void onCreate(SQLiteDatabase db, boolean legacyTest)
	{
		createTableGeneric(db);
		createTableHomeModule(db);
		createTableMediafeed(db);
		createTableSearchHistory(db);
		createTableBookmark(db);
		if(!legacyTest)
			createTableBookmark2(db);
		createTableWebHistory(db);

		createTableServiceContent(db);
		createTableLookHardAt(db);
		createTableAppliContent(db);

		createTableNotice(db);

		createTableFinance(db);
		createTableShopping(db);
		createTableAuction(db);
		createTablePickupRanking(db);
		createTableTransitDiainfo(db);
	}

	private void createTableGeneric(SQLiteDatabase db)
	{
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS GENERIC ("
			 + " _id INTEGER PRIMARY KEY AUTOINCREMENT"
			 + ", key TEXT"
			 + ", value TEXT"
			 + ");");
		// key is indexed but not unique, so duplicate keys can exist; getGenericValue reads
		// whichever matching row the query returns first.
		db.execSQL("CREATE INDEX IF NOT EXISTS GENERIC_index ON GENERIC(key);");
	}

	private void createTableAppliContent(SQLiteDatabase db)
	{
		// UNIQUE(guid) makes a second row with the same guid fail under SQLite's default conflict
		// rule, unless an insert chooses another conflict algorithm.
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS APPLI_CONTENT ("
			 + " _id INTEGER PRIMARY KEY AUTOINCREMENT"
			 + ", app_title TEXT"
			 + ", app_short_title TEXT"
			 + ", app_url TEXT"
			 + ", package_name TEXT"
			 + ", icon_default TEXT"
			 + ", icon_48 TEXT"
			 + ", icon_72 TEXT"
			 + ", icon_72s TEXT"
			 + ", icon_96 TEXT"
			 + ", guid TEXT"
			 + ", imagedate TEXT"
			 + ", charge TEXT"
			 + ", new INTEGER"
			 + ", UNIQUE(guid)"
			 + ");");
	}

	private void createTableServiceContent(SQLiteDatabase db)
	{
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS SERVICE_CONTENT ("
			 + " _id INTEGER PRIMARY KEY AUTOINCREMENT"
			 + ", service_title TEXT"
			 + ", service_icon TEXT"
			 + ", service_url TEXT"
			 + ", service_guid TEXT"
			 + ", UNIQUE(service_guid)"
			 + ");");
	}

	private void createTableLookHardAt(SQLiteDatabase db)
	{
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS LOOK_HARD_AT ("
			 + " _id INTEGER PRIMARY KEY AUTOINCREMENT"
			 + ", title TEXT"
			 + ", url TEXT"
			 + ", time INTEGER"
			 + ", count REAL"
			 + ", image_url TEXT"
			 + ", icon BLOB"
			 + ");");
	}

	private void createTableNotice(SQLiteDatabase db)
	{
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS NOTICE ("
			 + " _id INTEGER PRIMARY KEY AUTOINCREMENT"
			 + ", notice_id INTEGER"
			 + ", title TEXT"
			 + ", url TEXT"
			 + ", rd_url TEXT"
			 + ", type INTEGER"
			 + ", big_image_url TEXT"
			 + ", big_image_width INTEGER"
			 + ", big_image_height INTEGER"
			 + ", small_image_url TEXT"
			 + ", small_image_width INTEGER"
			 + ", small_image_height INTEGER"
			 + ");");
	}

	private void createTableHomeModule(SQLiteDatabase db)
	{
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS HOME_MODULE ("
			 + " _id INTEGER PRIMARY KEY AUTOINCREMENT"
			 + ", service_type INTEGER"
			 + ", service_pos_type INTEGER"
			 + ", service_pos INTEGER"
			 + ", service_section_id INTEGER"
			 + ", service_module_title TEXT"
			 + ", service_title TEXT"
			 + ");");
		// Because the index columns are ordered, it serves filters on service_type alone, on
		// service_type with service_pos_type, or on all three, but not on service_pos alone.
		db.execSQL("CREATE INDEX IF NOT EXISTS HOME_MODULE_index ON " +
			"HOME_MODULE(" +
				"service_type," +
				"service_pos_type," +
				"service_pos);");
	}

	private void createTableMediafeed(SQLiteDatabase db)
	{
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS MEDIAFEED_ARTICLES ("
			 + " _id INTEGER PRIMARY KEY AUTOINCREMENT"
			 + ", section_id INTEGER"
			 + ", already_read INTEGER"
			 + ", article_title TEXT"
			 + ", article_description TEXT"
			 + ", article_url TEXT"
			 + ", article_image_width INTEGER"
			 + ", article_image_height INTEGER"
			 + ", article_image_url TEXT"
			 + ");");
		db.execSQL("CREATE INDEX IF NOT EXISTS MEDIAFEED_ARTICLES_index ON MEDIAFEED_ARTICLES(section_id);");
	}

	private void createTableSearchHistory(SQLiteDatabase db)
	{
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS SEARCH_HISTORY ("
			 + " _id INTEGER PRIMARY KEY AUTOINCREMENT"
			 + ", word TEXT"
			 + ", time INTEGER"
			 + ", UNIQUE(word)"
			 + ");");
		db.execSQL("CREATE INDEX IF NOT EXISTS SEARCH_HISTORY_index ON SEARCH_HISTORY(word);");
	}

	private void createTableBookmark(SQLiteDatabase db)
	{
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS BOOKMARK ("
			 + " _id INTEGER PRIMARY KEY AUTOINCREMENT"
			 + ", already_read INTEGER"
			 + ", title TEXT"
			 + ", url TEXT"
			 + ", thumbnail TEXT"
			 + ", time INTEGER"
			 + ", UNIQUE(url)"
			 + ");");
		db.execSQL("CREATE INDEX IF NOT EXISTS BOOKMARK_index ON BOOKMARK(url);");
	}

	private void createTableBookmark2(SQLiteDatabase db)
	{
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS BOOKMARK2 ("
			 + " _id INTEGER PRIMARY KEY AUTOINCREMENT"
			 + ", title TEXT"
			 + ", url TEXT"
			 + ", order_col INTEGER"
			 + ", icon BLOB"
			 + ", url_md5 TEXT"
			 + ");");
		// The index leads with url, so it serves lookups by url or by url and order_col together,
		// not by order_col alone.
		db.execSQL("CREATE INDEX IF NOT EXISTS BOOKMARK2_index ON BOOKMARK2(url,order_col);");
	}

	private void createTableWebHistory(SQLiteDatabase db)
	{
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS WEBHISTORY ("
			 + " _id INTEGER PRIMARY KEY AUTOINCREMENT"
			 + ", title TEXT"
			 + ", url TEXT"
			 + ", time INTEGER"
			 + ", url_md5 TEXT"
			 + ", icon BLOB"
			 + ");");
		// Rows are indexed by url_md5 rather than url, so lookups are expected to use the hashed
		// column.
		db.execSQL("CREATE INDEX IF NOT EXISTS WEBHISTORY_index ON WEBHISTORY(url_md5);");
	}

	private void createTableFinance(SQLiteDatabase db)
	{
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS FINANCE ("
			 + " _id INTEGER PRIMARY KEY AUTOINCREMENT"
			 + ", code TEXT"
			 + ", display_name TEXT"
			 + ", price TEXT"
			 + ", price_time TEXT"
			 + ", change_price TEXT"
			 + ", chart TEXT"
			 + ");");
	}

	private void createTableShopping(SQLiteDatabase db)
	{
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS SHOPPING ("
			 + " _id INTEGER PRIMARY KEY AUTOINCREMENT"
			 + ", event_title TEXT"
			 + ", event_term_start TEXT"
			 + ", event_term_end TEXT"
			 + ", description TEXT"
			 + ", url TEXT"
			 + ");");
	}

	private void createTableAuction(SQLiteDatabase db)
	{
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS AUCTIONS ("
			 + " _id INTEGER PRIMARY KEY AUTOINCREMENT"
			 + ", target_name TEXT"
			 + ", event_count INTEGER"
			 + ", last_event_note TEXT"
			 + ", last_event_time TEXT"
			 + ");");
	}

	private void createTablePickupRanking(SQLiteDatabase db)
	{
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS PICKUP_RANKING ("
			 + " _id INTEGER PRIMARY KEY AUTOINCREMENT"
			 + ", title TEXT"
			 + ", search_link_url TEXT"
			 + ");");
	}

	private void createTableTransitDiainfo(SQLiteDatabase db)
	{
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS TRANSIT_DIAINFO ("
			 + " _id INTEGER PRIMARY KEY AUTOINCREMENT"
			 + ", rail_name TEXT"
			 + ", status TEXT"
			 + ", update_date TEXT"
			 + ", url TEXT"
			 + ");");
	}

	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// SQLiteOpenHelper passes the version given to its constructor as newVersion, which is
		// DBVERSION, so databases opened through this class pass this check.
		if (newVersion != DBVERSION)
			throw new IllegalStateException("WRITE CODES FOR DATABASE MIGRATION");
		// Each step runs when oldVersion is at or below its threshold. Example: from 1000 only
		// onUpgrade1kTo1k1 acts; from 43 the NOTICE, finance and other create steps run, four
		// tables are emptied, and NOTICE is rebuilt.
		onUpgrade1To30(db, oldVersion, newVersion);
		onUpgrade31To32(db, oldVersion, newVersion);
		onUpgrade34To35(db, oldVersion, newVersion);
		onUpgrade41To42(db, oldVersion, newVersion);
		onUpgrade43To44(db, oldVersion, newVersion);
		onUpgrade44To1k(db, oldVersion, newVersion);
		onUpgrade1kTo1k1(db, oldVersion, newVersion);
	}

	private void onUpgrade1To30(SQLiteDatabase db, int oldVersion,	int newVersion)
	{
		// All rows are lost here. Later steps still run because oldVersion is also below their
		// thresholds, but their creates do nothing and their copies and deletes find empty tables.
		if(oldVersion <= 29)
		{
			dropTables(db);
			onCreate(db);
		}
	}

	private void onUpgrade31To32(SQLiteDatabase db, int oldVersion,	int newVersion)
	{
		// When the first step has already rebuilt the schema, IF NOT EXISTS makes both calls do
		// nothing.
		if(oldVersion <= 31)
		{
			createTableBookmark2(db);
			createTableWebHistory(db);
		}
	}

	private void onUpgrade34To35(SQLiteDatabase db, int oldVersion,	int newVersion)
	{
		if(oldVersion <= 34)
		{
			// Reads from the database being upgraded and writes to the other helper's writable
			// database, so opening that database may itself create or upgrade its own file at this
			// point.
			YJABookmark3DBHelper bookmark3Helper = YJABookmark3DBHelper.getInstance();
			bookmark3Helper.insertBookmark2toBookmark3(db, bookmark3Helper.getWritableDatabase());
		}
	}

	private void onUpgrade41To42(SQLiteDatabase db, int oldVersion,	int newVersion)
	{
		if(oldVersion <= 41)
		{
			createTableServiceContent(db);
			createTableLookHardAt(db);
			createTableAppliContent(db);
			// These tables are dropped here and in dropTables, but onCreate never creates them.
			db.execSQL("DROP TABLE IF EXISTS HOME_SERVICE;");
			db.execSQL("DROP TABLE IF EXISTS WEATHER;");
			db.execSQL("DROP TABLE IF EXISTS TIMELINE");
			// GENERIC is read only after the retired tables are dropped. A key with a NULL value
			// comes back as "" and is skipped by the number parsers below.
			genericValueToPref(db);
		}
	}

	private void onUpgrade43To44(SQLiteDatabase db, int oldVersion,	int newVersion)
	{
		if(oldVersion <= 43)
		{
			createTableNotice(db);
		}
	}

	private void onUpgrade44To1k(SQLiteDatabase db, int oldVersion,	int newVersion)
	{
		// The threshold of 999 covers every version from 44 up to 999, the jump to the 1000
		// series.
		if(oldVersion <= 999)
		{
			createTableFinance(db);
			createTableShopping(db);
			createTableAuction(db);
			createTablePickupRanking(db);
			createTableTransitDiainfo(db);
			// Keeps the four tables but empties them.
			deleteSmartphoneDatabase(db);
		}
	}

	private void onUpgrade1kTo1k1(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (oldVersion <= 1000)
		{
			// Dropping first makes createTableNotice apply its current column list; with IF NOT
			// EXISTS alone, an existing NOTICE table would be kept as it is. Any stored notices
			// are lost.
			db.execSQL("DROP TABLE IF EXISTS NOTICE;");
			createTableNotice(db);
		}
	}

	private void deleteSmartphoneDatabase(SQLiteDatabase db)
	{
		try {
			// The four deletes run in one transaction so that they are committed together.
			db.beginTransaction();
			db.delete("SERVICE_CONTENT", null, null);
			db.delete("APPLI_CONTENT", null, null);
			db.delete("NOTICE", null, null);
			db.delete("MEDIAFEED_ARTICLES", null, null);
			// Reached only if every delete returned; otherwise the caught exception skips this
			// line, endTransaction ends without success, and none of the deletes is committed.
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			try {
				// endTransaction is called only while a transaction is open, and its own exception
				// is caught too, so no Exception leaves this method and the upgrade chain
				// continues.
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			} catch (Exception e) {}
		}
	}

	private void genericValueToPref(SQLiteDatabase db)
	{
		YJASharedPreferencesHelper pref = YJASharedPreferencesHelper.getInstance();
		String tmpval;

		tmpval = getGenericValue(db, "fortune_ac");
		// Integer.parseInt throws NumberFormatException for non-numeric text, which is not caught
		// here and so leaves onUpgrade.
		if (tmpval != null && tmpval.length() > 0)
			pref.setFortuneAc(Integer.parseInt(tmpval));

		tmpval = getGenericValue(db, "weather_address");
		// Only null is excluded, so a row whose value is NULL stores an empty address.
		if (tmpval != null)
			pref.setWeatherAddress(tmpval);

		tmpval = getGenericValue(db, "weather_latitude");
		if (tmpval != null && tmpval.length() > 0)
			pref.setWeatherLatitude(Double.parseDouble(tmpval));

		tmpval = getGenericValue(db, "weather_longitude");
		if (tmpval != null && tmpval.length() > 0)
			pref.setWeatherLongitude(Double.parseDouble(tmpval));
	}

	private String getGenericValue(SQLiteDatabase db, String key)
	{
		// All rows matching the key are selected, though only the first is read below.
		Cursor c = db.query(
				"GENERIC",
				new String[] {"value"},
				"key=?",
				new String[] {key},
				null,
				null,
				null);
		// moveToFirst returns false when no row matches, leaving result null. This separates a
		// missing key (null, so the preference is left untouched) from a stored NULL ("").
		boolean exist = c.moveToFirst();
		String result = null;
		if (exist)
		{
			if (c.isNull(0))
			{
				result = "";
			} 
			else 
			{
				result = c.getString(0);
			}
		}
		// Closed before returning on the normal path, so each of the four lookups releases its
		// cursor.
		c.close();
		return result;
	}

	void dropTables(SQLiteDatabase db)
	{
		// The default removes BOOKMARK2 as well.
		dropTables(db, false);
	}

	synchronized void dropTables(SQLiteDatabase db, boolean legacyTest)
	{
		// All drops share one transaction, so either every table goes or, if any statement throws,
		// none is removed.
		db.beginTransaction();
		try
		{
			db.execSQL("DROP TABLE IF EXISTS GENERIC;");
			db.execSQL("DROP TABLE IF EXISTS HOME_SERVICE;");
			db.execSQL("DROP TABLE IF EXISTS WEATHER;");
			db.execSQL("DROP TABLE IF EXISTS HOME_MODULE;");
			db.execSQL("DROP TABLE IF EXISTS APPCONF_SYSTEMINFO;");
			db.execSQL("DROP TABLE IF EXISTS MEDIAFEED_ARTICLES;");
			db.execSQL("DROP TABLE IF EXISTS TIMELINE;");
			db.execSQL("DROP TABLE IF EXISTS SEARCH_HISTORY;");
			db.execSQL("DROP TABLE IF EXISTS BOOKMARK;");
			// With legacyTest true, BOOKMARK2 and its rows survive the reset.
			if(!legacyTest)
				db.execSQL("DROP TABLE IF EXISTS BOOKMARK2;");
			db.execSQL("DROP TABLE IF EXISTS WEBHISTORY;");
			db.execSQL("DROP TABLE IF EXISTS APPLI_CONTENT;");
			db.execSQL("DROP TABLE IF EXISTS LOOK_HARD_AT;");
			db.execSQL("DROP TABLE IF EXISTS SERVICE_CONTENT;");
			db.execSQL("DROP TABLE IF EXISTS NOTICE;");
			db.execSQL("DROP TABLE IF EXISTS TRANSIT_DIAINFO;");
			db.execSQL("DROP TABLE IF EXISTS FINANCE;");
			db.execSQL("DROP TABLE IF EXISTS SHOPPING;");
			db.execSQL("DROP TABLE IF EXISTS AUCTIONS;");
			db.execSQL("DROP TABLE IF EXISTS PICKUP_RANKING;");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
