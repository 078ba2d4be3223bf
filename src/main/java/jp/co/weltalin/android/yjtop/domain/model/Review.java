/*
 * Value object of four integers that compares and hashes by all four.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;

public class Review implements Serializable {

    private final static long serialVersionUID = -3218189580148167092L;

    private final int mProb;
    private final int mTimeFrom;
    private final int mTimeUntil;
    private final int mLaunchCount;

    public Review(int prob, int timeFrom, int timeUntil, int launchCount) {
        mProb = prob;
        mTimeFrom = timeFrom;
        mTimeUntil = timeUntil;
        mLaunchCount = launchCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a Review, even when its values
        // match.
        if (o == null || getClass() != o.getClass()) return false;
        Review review = (Review) o;
        if (mProb != review.mProb) return false;
        if (mTimeFrom != review.mTimeFrom) return false;
        if (mTimeUntil != review.mTimeUntil) return false;
        return mLaunchCount == review.mLaunchCount;
    }

    public int getLaunchCount() {
        return mLaunchCount;
    }

    public int getProb() {
        return mProb;
    }

    public int getTimeFrom() {
        return mTimeFrom;
    }

    public int getTimeUntil() {
        return mTimeUntil;
    }

    @Override
    public int hashCode() {
        // 31-based combination; example: prob 1, timeFrom 2, timeUntil 3 and launchCount 4 give
        // 1*31+2=33, 33*31+3=1026, 1026*31+4=31810. Large values overflow and wrap silently.
        int result = mProb;
        result = 31 * result + mTimeFrom;
        result = 31 * result + mTimeUntil;
        result = 31 * result + mLaunchCount;
        return result;
    }

}
