/*
 * Serializable list of Notice items plus the time the badge was last updated; the list is copied
 * on the way in and on the way out. Two lists are equal when the times match and the notices are
 * equal element by element, in order.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoticeList implements Serializable {

    private static final long serialVersionUID = 6236570209700760982L;

    @NonNull
    private final List<Notice> mNotices;
    private final long mBadgeUpdateTime;

    public NoticeList(@NonNull List<Notice> notices, long badgeUpdateTime) {
        mNotices = new ArrayList<>(notices);
        mBadgeUpdateTime = badgeUpdateTime;
    }

    @NonNull
    public List<Notice> getNotices() {
        return new ArrayList<>(mNotices);
    }

    public boolean isEmpty() {
        return mNotices.isEmpty();
    }

    public long getBadgeUpdateTime() {
        return mBadgeUpdateTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoticeList that = (NoticeList) o;

        if (mBadgeUpdateTime != that.mBadgeUpdateTime) return false;
        return mNotices.equals(that.mNotices);

    }

    @Override
    public int hashCode() {
        int result = mNotices.hashCode();
        // Folds the 64-bit time into an int by XOR of its two halves; for example, 0x100000002
        // gives 2 XOR 1 = 3.
        result = 31 * result + (int) (mBadgeUpdateTime ^ (mBadgeUpdateTime >>> 32));
        return result;
    }
}
