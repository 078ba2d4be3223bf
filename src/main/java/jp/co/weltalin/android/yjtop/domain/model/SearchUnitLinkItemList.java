/*
 * Holds an ordered, serializable list of title and web-search URL pairs; the list is copied on the
 * way in and on the way out, so outside code cannot change the stored list.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchUnitLinkItemList implements Serializable {

    private static final long serialVersionUID = 79389530447799467L;
    private final List<SearchUnitLinkItem> mSearchWord;

    public SearchUnitLinkItemList(final List<SearchUnitLinkItem> result) {
        // A null list makes this ArrayList constructor throw NullPointerException.
        mSearchWord = new ArrayList<>(result);
    }

    public List<SearchUnitLinkItem> getSearchWord() {
        // Each call returns a new list, so callers may edit it freely.
        return new ArrayList<>(mSearchWord);
    }

    public static class SearchUnitLinkItem implements Serializable {

        private static final long serialVersionUID = 4842525499376675125L;
        private final String mTitle;
        private final String mWebSearchLinkUrl;

        public SearchUnitLinkItem(final String title, final String webSearchLinkUrl) {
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
