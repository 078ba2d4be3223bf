package jp.co.weltalin.android.ycommonwidget.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the search box's history (table searchhistory).
 */
final class SearchHistoryDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "ycommonwidget_searchhistory.db";
    private static final int DB_VERSION = 1;

    SearchHistoryDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE searchhistory (_id INTEGER PRIMARY KEY AUTOINCREMENT,query TEXT NOT NULL UNIQUE,timestamp INTEGER NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS searchhistory");
        onCreate(db);
    }
}
