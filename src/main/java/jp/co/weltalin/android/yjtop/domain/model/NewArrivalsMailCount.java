/*
 * Immutable pair of a mail count and a last date; the date is a boxed Long, so it can be null.
 */
package jp.co.weltalin.android.yjtop.domain.model;

public class NewArrivalsMailCount {
    private final int mCount;
    private final Long mLastDate;

    public NewArrivalsMailCount(int count, Long lastDate) {
        this.mCount = count;
        this.mLastDate = lastDate;
    }

    public int getCount() {
        return mCount;
    }

    public Long getLastDate() {
        return mLastDate;
    }
}
