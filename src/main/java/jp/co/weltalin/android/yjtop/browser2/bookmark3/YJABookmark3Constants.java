/*
 * Shared integer request codes for adding and editing a bookmark.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

public class YJABookmark3Constants {

    public final static int REQ_ADD_BOOKMARK = 102;
    public final static int REQ_EDIT_BOOKMARK = 103;

}
