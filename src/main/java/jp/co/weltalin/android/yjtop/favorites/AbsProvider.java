/*
 * Serves read-only queries on one SQLite database through Android's ContentProvider interface: a
 * subclass supplies the open helper, the query helpers run SQLiteDatabase.query on its readable
 * database, and every change call throws.
 */
package jp.co.weltalin.android.yjtop.favorites;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * A content provider that lets other apps read one table of a database of this app; it takes no
 * changes.
 */
public abstract class AbsProvider extends ContentProvider {

    private SQLiteOpenHelper openHelper;

    /**
     * Called with the provider's context the first time a query needs the database; the helper it
     * returns is kept for later queries.
     */
    protected abstract SQLiteOpenHelper createOpenHelper(Context context);

    @Override
    public boolean onCreate() {
        // Nothing is opened here; the database helper is created on the first query, so the
        // provider starts without touching the database.
        return true;
    }

    /**
     * Lazily creates the helper once and reuses it, so each query after the first gets the same
     * helper.
     */
    private SQLiteOpenHelper getOpenHelper() {
        if (openHelper == null) {
            openHelper = createOpenHelper(getContext());
        }
        return openHelper;
    }

    protected Cursor queryTable(String table, String[] projection, String selection, String[] selectionArgs,
                                String sortOrder) {
        // The same query with no grouping, no having filter and no limit.
        return queryTable(table, projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    protected Cursor queryTable(String table, String[] projection, String selection, String[] selectionArgs,
                                String groupBy, String having, String sortOrder, String limit) {
        // Opens the database for reading, so every query here only reads.
        return getOpenHelper().getReadableDatabase()
                .query(table, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Each change call throws with the uri in its message, so a caller learns at once that
        // only queries are served.
        throw new UnsupportedOperationException("read only: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only: " + uri);
    }
}
