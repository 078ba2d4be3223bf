/*
 * Bundles three optional results: one for the current location, one for a region and one
 * nationwide. No argument is checked, so any of them may be null, and isEmpty reports when all
 * three are. updateTime reduces the parts that are present to their latest update time and gives 0
 * when the set is empty. Equality and hash are null-safe over the three parts.
 */
package jp.co.weltalin.android.yjtop.domain.model.localemg;

import java.io.Serializable;

public class LocalEmgSet implements Serializable {

    private static final long serialVersionUID = 570286972580919891L;

    private final LocalEmgForArea mLocalEmgForCurrentLocation;
    private final LocalEmgForArea mLocalEmgForRegion;
    private final LocalEmgForNationwide mLocalEmgForNationwide;

    /**
     * All three arguments may be null. A set built from three nulls is valid, and isEmpty returns
     * true for it.
     */
    public LocalEmgSet(LocalEmgForArea localEmgForCurrentLocation, LocalEmgForArea localEmgForRegion, LocalEmgForNationwide localEmgForNationwide) {

        mLocalEmgForCurrentLocation = localEmgForCurrentLocation;
        mLocalEmgForRegion = localEmgForRegion;
        mLocalEmgForNationwide = localEmgForNationwide;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalEmgSet that = (LocalEmgSet) o;

        // A null part on this side matches only a null on the other side; otherwise the part's own
        // equals decides.
        if (mLocalEmgForCurrentLocation != null ? !mLocalEmgForCurrentLocation.equals(that.mLocalEmgForCurrentLocation) : that.mLocalEmgForCurrentLocation != null)
            return false;
        if (mLocalEmgForRegion != null ? !mLocalEmgForRegion.equals(that.mLocalEmgForRegion) : that.mLocalEmgForRegion != null)
            return false;
        return mLocalEmgForNationwide != null ? mLocalEmgForNationwide.equals(that.mLocalEmgForNationwide) : that.mLocalEmgForNationwide == null;
    }

    @Override
    public int hashCode() {
        // Null parts contribute 0 to the hash.
        int result = mLocalEmgForCurrentLocation != null ? mLocalEmgForCurrentLocation.hashCode() : 0;
        result = 31 * result + (mLocalEmgForRegion != null ? mLocalEmgForRegion.hashCode() : 0);
        result = 31 * result + (mLocalEmgForNationwide != null ? mLocalEmgForNationwide.hashCode() : 0);
        return result;
    }

    public boolean isEmpty() {
        return mLocalEmgForCurrentLocation == null
                && mLocalEmgForRegion == null
                && mLocalEmgForNationwide == null;
    }

    public LocalEmgForArea localEmgForCurrentLocation() {
        return mLocalEmgForCurrentLocation;
    }

    public LocalEmgForNationwide localEmgForNationwide() {
        return mLocalEmgForNationwide;
    }

    public LocalEmgForArea localEmgForRegion() {
        return mLocalEmgForRegion;
    }

    public long updateTime() {
        // Starts at 0, the lower bound that each part's constructor enforces, so an empty set
        // returns 0. For example, location 100, no region and nationwide 250 give 250.
        long updateTime = 0L;

        // Each part is checked on its own because any subset of the three may be null.
        if (mLocalEmgForCurrentLocation != null) {
            updateTime = Math.max(updateTime, mLocalEmgForCurrentLocation.updateTime());
        }
        if (mLocalEmgForRegion != null) {
            updateTime = Math.max(updateTime, mLocalEmgForRegion.updateTime());
        }
        if (mLocalEmgForNationwide != null) {
            updateTime = Math.max(updateTime, mLocalEmgForNationwide.updateTime());
        }

        return updateTime;
    }
}
