/*
 * Bookmark list response made of a required Status block (BookmarkStatusJson) and a required
 * Bookmark array of BookmarkJson entries.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookmarkListJson {
    private final List<BookmarkJson> mBookmarks;
    private final BookmarkStatusJson mStatus;

    @JsonCreator
    public BookmarkListJson(
            @JsonProperty(value = "Status", required = true) BookmarkStatusJson status,
            @JsonProperty(value = "Bookmark", required = true) List<BookmarkJson> bookmarks) {
        mStatus = status;
        mBookmarks = bookmarks;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * object.
     */
    public List<BookmarkJson> getBookmarks() {
        return mBookmarks;
    }

    public BookmarkStatusJson getStatus() {
        return mStatus;
    }
}
