/*
 * Groups up to three item kinds, Lemg1, Lemg2 and Lemg4, for one named area, along with an update
 * time, an optional region code and a display priority flag. The constructor requires a
 * non-negative time, a non-empty area name and at least one non-null item, so callers must
 * null-check each lemg getter. Equality and hash take every field, so two areas with the same
 * items but different times are not equal.
 */
package jp.co.weltalin.android.yjtop.domain.model.localemg;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Objects;

public class LocalEmgForArea implements Serializable {

    private static final long serialVersionUID = 8854434240401125367L;

    private final long mUpdateTime;
    private final String mAreaName;
    private final String mRegionCode;
    private final boolean mIsHighDisplayPriority;
    private final Lemg1 mLemg1;
    private final Lemg2 mLemg2;
    private final Lemg4 mLemg4;

    public LocalEmgForArea(long updateTime, String areaName, String regionCode, boolean isHighDisplayPriority, Lemg1 lemg1, Lemg2 lemg2, Lemg4 lemg4) {
        // Zero is allowed and only negative values throw, so LocalEmgSet.updateTime, which starts
        // from 0, returns the real maximum.
        if (updateTime < 0) {
            throw new IllegalArgumentException("update time must not be minus");
        }

        if (TextUtils.isEmpty(areaName)) {
            throw new IllegalArgumentException("area name must not be or empty");
        }

        // Any one or two of the three may be null; only the case where all three are null throws.
        if (lemg1 == null && lemg2 == null && lemg4 == null) {
            throw new IllegalArgumentException("at least one of lemg1, lemg2, lemg4 must not null");
        }

        mUpdateTime = updateTime;
        mAreaName = areaName;
        // The region code is not validated and may be null, and equals and hashCode both handle
        // null.
        mRegionCode = regionCode;
        mIsHighDisplayPriority = isHighDisplayPriority;
        mLemg1 = lemg1;
        mLemg2 = lemg2;
        mLemg4 = lemg4;
    }

    public String areaName() {
        return mAreaName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalEmgForArea that = (LocalEmgForArea) o;

        if (mUpdateTime != that.mUpdateTime) return false;
        if (mIsHighDisplayPriority != that.mIsHighDisplayPriority) return false;
        if (!mAreaName.equals(that.mAreaName)) return false;
        if (!Objects.equals(mRegionCode, that.mRegionCode)) return false;
        if (!Objects.equals(mLemg1, that.mLemg1)) return false;
        if (!Objects.equals(mLemg2, that.mLemg2)) return false;
        return Objects.equals(mLemg4, that.mLemg4);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit time into an int by XORing its high and low halves, as Long.hashCode
        // does. For example, 2^32 + 5 gives 1 ^ 5 = 4.
        int result = (int) (mUpdateTime ^ (mUpdateTime >>> 32));
        result = 31 * result + mAreaName.hashCode();
        result = 31 * result + (mRegionCode != null ? mRegionCode.hashCode() : 0);
        // true contributes 1 and false contributes 0.
        result = 31 * result + (mIsHighDisplayPriority ? 1 : 0);
        result = 31 * result + (mLemg1 != null ? mLemg1.hashCode() : 0);
        result = 31 * result + (mLemg2 != null ? mLemg2.hashCode() : 0);
        result = 31 * result + (mLemg4 != null ? mLemg4.hashCode() : 0);
        return result;
    }

    public boolean isHighDisplayPriority() {
        return mIsHighDisplayPriority;
    }

    /**
     * May return null, as may lemg2() and lemg4(); the constructor guarantees only that at least
     * one of the three is non-null.
     */
    public Lemg1 lemg1() {
        return mLemg1;
    }

    public Lemg2 lemg2() {
        return mLemg2;
    }

    public Lemg4 lemg4() {
        return mLemg4;
    }

    public String regionCode() {
        return mRegionCode;
    }

    public long updateTime() {
        return mUpdateTime;
    }
}
