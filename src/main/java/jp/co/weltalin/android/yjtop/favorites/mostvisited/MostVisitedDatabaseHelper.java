package jp.co.weltalin.android.yjtop.favorites.mostvisited;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the most visited pages database (most_visited.db, kept by the history repository) for
 * MostVisitedProvider, which reads it as the table "mostvisited" (_id, title, url, timestamp, count).
 */
public class MostVisitedDatabaseHelper extends SQLiteOpenHelper {

    public MostVisitedDatabaseHelper(Context context) {
        super(context, "most_visited.db", null, 1);
    }

    /**
     * Made here when the provider is read before the app has recorded a visit; the same table the
     * history repository makes.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE most_visited (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL,"
                + " url TEXT NOT NULL, timestamp INTEGER NOT NULL, count REAL NOT NULL DEFAULT 1)");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.execSQL("CREATE TEMP VIEW IF NOT EXISTS mostvisited AS SELECT _id, title, url, timestamp, count FROM most_visited");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
