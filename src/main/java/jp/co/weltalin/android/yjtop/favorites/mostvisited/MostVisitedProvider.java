/*
 * Read-only content provider over one table. query validates the URI against the single registered
 * pattern, passes an optional limit parameter through, and tags the cursor with the contract's
 * content URI so observers of that URI see changes. getType reports a directory MIME type for that
 * pattern, and createOpenHelper supplies the database helper the base class queries.
 */
package jp.co.weltalin.android.yjtop.favorites.mostvisited;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import jp.co.weltalin.android.yjtop.favorites.AbsProvider;

/**
 * MostVisitedContentProvider
 *
 */
public class MostVisitedProvider extends AbsProvider {
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("jp.co.weltalin.android.yjtop.favorites.mostvisited", "mostvisited", 0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        checkUri(uri);

        // getQueryParameter gives null when the URI has no limit parameter; otherwise the raw
        // string, e.g. ?limit=10 passes "10", goes to queryTable unparsed.
        String limit = uri.getQueryParameter("limit");
        Cursor cursor = queryTable("mostvisited", projection, selection,
                selectionArgs, null, null, sortOrder, limit);
        cursor.setNotificationUri(getContext().getContentResolver(), MostVisitedContract.CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 0:
                return "vnd.android.cursor.dir/vnd.jp.co.yahoo.android.yjtop.favorites.mostvisited";
            default:
                return null;
        }
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        return new MostVisitedDatabaseHelper(context);
    }

    /**
     * Anything not matching the registered authority and path is rejected with
     * IllegalArgumentException before the database is touched.
     */
    private void checkUri(Uri uri) {
        if (uriMatcher.match(uri) == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI:" + uri);
        }
    }
}
