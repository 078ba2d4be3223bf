/*
 * Exposes the login state through a read-only content provider. Every query returns a one-row
 * cursor with an is_login column, whatever its uri, projection or selection. The column holds 1
 * when YConnectLoginChecker reports a login and 0 otherwise. The insert, delete and update methods
 * change nothing.
 */
package jp.co.weltalin.android.yjtop.yconnect;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * ログイン状態を公開するプロバイダ
 */
public class LoginStateProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded; there is nothing to set up here.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = null;
        try {
            cursor = new MatrixCursor(new String[]{"is_login"});
            Context context = getContext();
            // With no context the state is reported as 0 instead of failing.
            boolean isLogin = context != null
                    ? YConnectLoginChecker.isLoggedIn(context.getApplicationContext())
                    : false;
            cursor.addRow(new Object[]{isLogin ? 1 : 0});
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
