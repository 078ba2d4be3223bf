package jp.co.weltalin.android.yjtop.search;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

import jp.co.weltalin.android.yjtop.application.search.SearchService;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.model.SearchSuggest;

/**
 * The older search screens' suggestions: a query of {@link #URL_SEARCH} with the typed word as its
 * one selection argument answers the app's search suggestions for it (the search service,
 * {@code v1/search/suggest}) as rows of {@code _id} and the suggested words; an empty cursor when
 * none can be had.
 */
public class YJASearchProvider extends ContentProvider {

    public static final String AUTHORITY = "jp.co.weltalin.android.yjtop.searchsuggest";

    public static final Uri URL_SEARCH = Uri.parse("content://" + AUTHORITY + "/search");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "suggest"});
        if (selectionArgs == null || selectionArgs.length == 0) {
            return cursor;
        }
        try {
            List<SearchSuggest> suggests = new SearchService(DomainRegistry.getInstance())
                    .getSuggests(selectionArgs[0], null).blockingGet().getSearchSuggestList();
            for (int i = 0; i < suggests.size(); i++) {
                cursor.addRow(new Object[] {i, suggests.get(i).getSuggestQuery()});
            }
        } catch (RuntimeException e) {
            // no suggestions: the server could not be reached or answered none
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
