package jp.co.weltalin.android.ycommonwidget.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

/**
 * Process-wide singleton over the searchhistory table. It is built from the application context,
 * so it does not keep an activity alive.
 */
final class SearchHistoryDb {

  private static SearchHistoryDb instance;

  private SearchHistoryDbHelper dbHelper;

  private SearchHistoryDb(Context context) {
    this.dbHelper = new SearchHistoryDbHelper(context);
  }

  public static synchronized SearchHistoryDb getInstance(Context context) {
    if (instance == null) {
      instance = new SearchHistoryDb(context.getApplicationContext());
    }
    return (instance);
  }

  /**
   * DBからレコードを削除する.
   * 
   * @param id INTEGER id
   * @return 0 失敗 1 成功
   */
  final int deleteById(long id) {
    // id is a long, so the clause is only digits, e.g. "_id=42". The result is the number of rows
    // deleted, or 0 when no row has that id.
    String where = "_id=" + id;
    if (!TextUtils.isEmpty(null)) {
      where += " AND (" + null + ")";
    }
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    return db.delete("searchhistory", where, null);
  }

  /**
   * DBのレコードを更新する.
   * 
   * @param id INTEGER id
   * @param values ContentValues
   * @return 0 失敗 1 成功
   */
  final int updateById(long id, ContentValues values) {
    String where = "_id=" + id;
    if (!TextUtils.isEmpty(null)) {
      where += " AND (" + null + ")";
    }
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    return db.update("searchhistory", values, where, null);
  }

  /**
   * Insterts new rows.
   * 
   * @param values ContentValues
   * @return The row ID of the inserted row
   */
  final long insert2(ContentValues values) {
    long rowID;
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    rowID = db.insert("searchhistory", "", values);
    if (rowID <= 0) {
      // insert returns -1 on failure, including a duplicate query because that column is UNIQUE.
      // That result becomes an SQLiteException here.
      throw (new SQLiteException("Failed to insert"));
    }
    return (rowID);
  }

  /**
   * Queries the search history table.
   * 
   * @param where The optional WHERE clause to apply when querying
   * @param whereArgs You may include ?s in selection which are replaced by the values from
   *        whereArgs
   * @param order The sort order (always replaced by "timestamp desc")
   * @return Cursor
   */
  final Cursor query(String where, String whereArgs[], String order) {
    Cursor c = null;

    // クエリの作成
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("searchhistory");
    if (TextUtils.isEmpty(null)) {
      order = "timestamp desc";
    }

    SQLiteDatabase db = this.dbHelper.getReadableDatabase();
    // The limit "10" caps the cursor at the 10 newest rows, whatever the caller's WHERE clause.
    c = qb.query(db, null, where, whereArgs, null, null, order, Integer
        .toString(10));

    return c;
  }

  final void createTable() {
    // There is no IF NOT EXISTS, so this fails if the table is already present. UNIQUE on query
    // keeps one row per search text.
    this.dbHelper.getWritableDatabase().execSQL(
        "CREATE TABLE searchhistory (_id INTEGER PRIMARY KEY AUTOINCREMENT,query TEXT NOT NULL UNIQUE,timestamp INTEGER NOT NULL);");
  }

  final void dropTable() {
    // IF EXISTS lets this run when the table is missing. Callers run createTable right after.
    this.dbHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS searchhistory");
  }

}
