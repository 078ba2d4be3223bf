/*
 * Immutable pair of int start and end times, compared and hashed by value. The constructor checks
 * neither field, so zero, negative values or an end before the start are all stored as given.
 */
package jp.co.weltalin.android.yjtop.domain.model;

final class AutoValue_RichLifetool_Timestamps extends RichLifetool.Timestamps {

    private static final long serialVersionUID = 6857007751206963061L;
    private final int startTime;
    private final int endTime;

    AutoValue_RichLifetool_Timestamps(
            int startTime,
            int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public int getStartTime() {
        return startTime;
    }

    @Override
    public int getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        return "Timestamps{"
                + "startTime=" + startTime + ", "
                + "endTime=" + endTime
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof RichLifetool.Timestamps) {
            RichLifetool.Timestamps that = (RichLifetool.Timestamps) o;
            return (this.startTime == that.getStartTime())
                    && (this.endTime == that.getEndTime());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // The ints are XORed in directly without any hash call; for start 0 and end 0, h becomes
        // 1000003, then 1000003 * 1000003 overflows to -721379959, which is the final hash.
        h ^= this.startTime;
        h *= 1000003;
        h ^= this.endTime;
        return h;
    }

}
