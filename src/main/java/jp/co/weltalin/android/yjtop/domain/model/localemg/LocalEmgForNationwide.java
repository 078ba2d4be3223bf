/*
 * Has the same shape as the area version, but without an area name, a region code or a priority:
 * an update time plus up to three items of the kinds Lemg1, Lemg2 and Lemg4. A non-negative time
 * and at least one non-null item are required. Equality and hash cover all four fields.
 */
package jp.co.weltalin.android.yjtop.domain.model.localemg;

import java.io.Serializable;
import java.util.Objects;

public class LocalEmgForNationwide implements Serializable {

    private static final long serialVersionUID = -4699157764113500906L;

    private final long mUpdateTime;
    private final Lemg1 mLemg1;
    private final Lemg2 mLemg2;
    private final Lemg4 mLemg4;

    public LocalEmgForNationwide(long updateTime, Lemg1 lemg1, Lemg2 lemg2, Lemg4 lemg4) {
        // Zero passes and negative values throw.
        if (updateTime < 0) {
            throw new IllegalArgumentException("update time must not be minus");
        }

        // For example, (time 10, null, lemg2, null) is accepted, while passing null for all three
        // throws.
        if (lemg1 == null && lemg2 == null && lemg4 == null) {
            throw new IllegalArgumentException("at least one of lemg1, lemg2, lemg4 must not null");
        }

        mUpdateTime = updateTime;
        mLemg1 = lemg1;
        mLemg2 = lemg2;
        mLemg4 = lemg4;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalEmgForNationwide that = (LocalEmgForNationwide) o;

        if (mUpdateTime != that.mUpdateTime) return false;
        // Objects.equals handles the null items that the constructor allows.
        if (!Objects.equals(mLemg1, that.mLemg1)) return false;
        if (!Objects.equals(mLemg2, that.mLemg2)) return false;
        return Objects.equals(mLemg4, that.mLemg4);
    }

    @Override
    public int hashCode() {
        // Uses the same 64-bit fold as Long.hashCode, then mixes in each item with the 31
        // multiplier, using 0 for each null item.
        int result = (int) (mUpdateTime ^ (mUpdateTime >>> 32));
        result = 31 * result + (mLemg1 != null ? mLemg1.hashCode() : 0);
        result = 31 * result + (mLemg2 != null ? mLemg2.hashCode() : 0);
        result = 31 * result + (mLemg4 != null ? mLemg4.hashCode() : 0);
        return result;
    }

    /**
     * Any of the three item getters may return null.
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

    public long updateTime() {
        return mUpdateTime;
    }
}
