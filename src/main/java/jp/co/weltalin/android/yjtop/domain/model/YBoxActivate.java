/*
 * Serializable pair of max and used counts, both required to be zero or more.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;

public class YBoxActivate implements Serializable {

    private static final long serialVersionUID = -8952689655635918690L;

    private final long mMax;
    private final long mUsed;

    /**
     * Zero is allowed for both; a negative value, such as max -1, throws IllegalArgumentException
     * before any field is set.
     */
    public YBoxActivate(long max, long used) {
        if (max < 0) {
            throw new IllegalArgumentException("max must be zero or positive");
        }
        if (used < 0) {
            throw new IllegalArgumentException("used must be zero or positive");

        }
        mMax = max;
        mUsed = used;
    }

    public long getMax() {
        return mMax;
    }

    public long getUsed() {
        return mUsed;
    }
}
