/*
 * Serves the Bookmark table through two URI shapes: the whole collection, and a single row
 * addressed by numeric id. getType maps each shape to a MIME type. query runs on the "Bookmark"
 * table through the base class's queryTable, with the database coming from the shared
 * YJABookmark3DBHelper instance.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark;

import android.content.ContentUris;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import jp.co.weltalin.android.yjtop.favorites.AbsProvider;
import jp.co.weltalin.android.yjtop.provider.YJABookmark3DBHelper;

public class BookmarkProvider extends AbsProvider {

    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Code 0 is the collection path and code 1 is "bookmark/#", where # matches only a numeric
        // segment.
        uriMatcher.addURI("jp.co.weltalin.android.yjtop.favorites.bookmark", "bookmark", 0);
        uriMatcher.addURI("jp.co.weltalin.android.yjtop.favorites.bookmark", "bookmark/#", 1);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        return YJABookmark3DBHelper.getInstance();
    }

    @Override
    public String getType(Uri uri) {
        int matchedType = uriMatcher.match(uri);

        // Returns null for an unmatched URI. query throws for the same input instead.
        switch (matchedType) {
            case 0:
                return "vnd.android.cursor.dir/vnd.jp.co.yahoo.android.yjtop.favorites.bookmark";
            case 1:
                return "vnd.android.cursor.item/vnd.jp.co.yahoo.android.yjtop.favorites.bookmark";
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No context means the provider is not attached yet, so no query runs.
        if (getContext() == null) {
            return null;
        }

        // matchUri throws IllegalArgumentException for unknown URIs. For an item URI ending in
        // /42, the caller's selection is replaced by "_id=?" with args ["42"], so any filter the
        // caller passed is dropped.
        if (matchUri(uri) == 1) {
            String[] whereArgs = new String[] { String.valueOf(ContentUris.parseId(uri)) };
            String where = "_id=?";

            selection = where;
            selectionArgs = whereArgs;
        }

        Cursor cursor = queryTable("Bookmark", projection, selection, selectionArgs, sortOrder);

        // Even item queries watch the collection URI, so a change notified on
        // BookmarkContract.CONTENT_URI reaches every open cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), BookmarkContract.CONTENT_URI);
        return cursor;
    }

    private int matchUri(Uri uri) {
        int matchType = uriMatcher.match(uri);
        if (matchType == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        return matchType;
    }

}
