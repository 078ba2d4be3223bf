/*
 * Holds one suggestion: the query to run when it is chosen and its URL. Both fields are final, so
 * the pair stays fixed after construction.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * サジェストされる項目
 *
 */
@SuppressWarnings("unused")
public class SearchSuggest implements Serializable {

    private static final long serialVersionUID = 4185801089384776744L;

    private final String mSuggest;
    private final String mUrl;

    /**
     *
     * @param suggest サジェストを押したときのクエリ
     * @param url サジェスト項目のURL
     */
    public SearchSuggest(@NonNull String suggest, @NonNull String url) {
        // Both strings must be non-empty; null and "" are rejected with a message naming the
        // argument, so the getters never return either.
        if (TextUtils.isEmpty(suggest)) {
            throw new IllegalArgumentException("suggest must not be null or empty");
        }
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url must not be null or empty");
        }
        mSuggest = suggest;
        mUrl = url;
    }

    public String getSuggestQuery() {
        return mSuggest;
    }

    public String getUrl() {
        return mUrl;
    }
}
