/*
 * Serializable page of bookmarks with its start index, total and count, from which hasNextPage
 * decides whether more can be fetched.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookmarkList implements Serializable {

    private static final long serialVersionUID = 4143665372518120397L;

    private final List<Bookmark> mBookmarkList;
    private final int mStart;
    private final int mTotal;
    private final int mCount;

    public BookmarkList(List<Bookmark> bookmarks,
                        int start,
                        int total,
                        int count) {
        // Copied so that later changes to the caller's list do not reach this object;
        // getBookmarkList still hands out this copy itself.
        mBookmarkList = new ArrayList<>(bookmarks);
        mStart = start;
        mTotal = total;
        mCount = count;
    }

    public static BookmarkList emptyList() {
        return new BookmarkList(new ArrayList<Bookmark>(), 0, 0, 0);
    }

    public List<Bookmark> getBookmarkList() {
        return mBookmarkList;
    }

    public int getCount() {
        return mCount;
    }

    public int getStart() {
        return mStart;
    }

    public int getTotal() {
        return mTotal;
    }

    public boolean hasNextPage() {
        // True while start plus count is at most total: start 1, count 20 and total 21 gives 21 <=
        // 21, which is true; the zeros from emptyList give 0 <= 0, which is also true.
        return mStart + mCount <= mTotal;
    }

}
