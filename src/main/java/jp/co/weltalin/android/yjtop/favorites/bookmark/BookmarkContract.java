package jp.co.weltalin.android.yjtop.favorites.bookmark;

import android.net.Uri;

/**
 * The address other apps read the bookmarks at (BookmarkProvider): the Bookmark table, or one row
 * under its id.
 */
public final class BookmarkContract {

    public static final Uri CONTENT_URI = Uri.parse("content://jp.co.weltalin.android.yjtop.favorites.bookmark/bookmark");

    private BookmarkContract() {
    }
}
