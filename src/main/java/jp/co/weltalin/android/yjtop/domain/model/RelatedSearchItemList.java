/*
 * Holds a serializable list of related search suggestions, each a title paired with a web search
 * link URL. The list is copied on construction and on every read, so callers cannot change the
 * stored list.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RelatedSearchItemList implements Serializable {

    private static final long serialVersionUID = 79389530447799467L;
    private final List<RelatedSearchItem> mSearchWord;

    public RelatedSearchItemList(List<RelatedSearchItem> items) {
        // A null list throws NullPointerException here. The copy is shallow, so the item objects
        // stay shared.
        mSearchWord = new ArrayList<>(items);
    }

    public List<RelatedSearchItem> getSearchWord() {
        return new ArrayList<>(mSearchWord);
    }

    public static class RelatedSearchItem implements Serializable {
        private static final long serialVersionUID = 4842525499376675125L;

        private final String mTitle;
        private final String mWebSearchLinkUrl;

        public RelatedSearchItem(String title, String webSearchLinkUrl) {
            mTitle = title;
            mWebSearchLinkUrl = webSearchLinkUrl;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getWebSearchLinkUrl() {
            return mWebSearchLinkUrl;
        }
    }
}
