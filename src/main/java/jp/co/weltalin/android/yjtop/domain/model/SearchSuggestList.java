/*
 * Groups the suggestions returned for one query with an optional fetch ID and shields its list
 * from outside changes.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * サジェスト
 *
 */
@SuppressWarnings("unused")
public class SearchSuggestList implements Serializable {

    private static final long serialVersionUID = -5326955936662463584L;

    private final String mId;
    private final String mQuery;
    private final List<SearchSuggest> mSearchSuggestList;

    /**
     *
     * @param id サジェストを取得したときのID
     * @param query クエリ
     * @param searchSuggestList サジェスト項目
     */
    public SearchSuggestList(@NonNull String query, @Nullable String id, @NonNull List<SearchSuggest> searchSuggestList) {
        // The query is stored without checks, unlike in SearchSuggest, and id may be null.
        mQuery = query;
        mId = id;
        // Copies the given list so that later changes by the caller do not alter this object; a
        // null list throws here.
        mSearchSuggestList = new ArrayList<>(searchSuggestList);
    }

    public String getId() {
        return mId;
    }

    public String getQuery() {
        return mQuery;
    }

    public List<SearchSuggest> getSearchSuggestList() {
        // Each call returns a fresh copy, so callers may sort or edit it freely.
        return new ArrayList<>(mSearchSuggestList);
    }

    public boolean isEmpty() {
        return mSearchSuggestList.isEmpty();
    }
}
