/*
 * Immutable, serializable page of FollowTheme results with the paging counters that came with it:
 * total available, first position and number returned. The list is copied on the way in and on the
 * way out, so callers cannot change the held list. hasNextPage decides from the counters alone,
 * not from the list size.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FollowThemeList implements Serializable {

    private static final long serialVersionUID = -6514827012759786748L;
    final private int mTotalResultsAvailable;
    final private int mFirstResultPosition;
    final private int mTotalResultsReturned;
    final private List<FollowTheme> mFollowThemeList;

    public FollowThemeList(int totalResultsAvailable,
                           int firstResultPosition,
                           int totalResultsReturned,
                           List<FollowTheme> followThemeList) {

        mTotalResultsAvailable = totalResultsAvailable;
        mFirstResultPosition = firstResultPosition;
        mTotalResultsReturned = totalResultsReturned;
        mFollowThemeList = new ArrayList<>(followThemeList);
    }

    public static FollowThemeList empty() {

        // All counters are zero, so hasNextPage returns false at its first check.
        return new FollowThemeList(0, 0, 0, Collections.<FollowTheme>emptyList());
    }

    public int getFirstResultPosition() {
        return mFirstResultPosition;
    }

    public List<FollowTheme> getThemeList() {
        return new ArrayList<>(mFollowThemeList);
    }

    public int getTotalResultsAvailable() {
        return mTotalResultsAvailable;
    }

    public int getTotalResultsReturned() {
        return mTotalResultsReturned;
    }

    public boolean isEmpty() {
        return mFollowThemeList.isEmpty();
    }

    public boolean hasNextPage() {

        // 1件もない
        if (mTotalResultsAvailable == 0) {
            return false;
        }

        // 次の位置が総件数を超えている場合は次の順番から取得すれば0件になる。
        if (mFirstResultPosition + mTotalResultsReturned > mTotalResultsAvailable) {
            return false;
        }

        return true;
    }
}
