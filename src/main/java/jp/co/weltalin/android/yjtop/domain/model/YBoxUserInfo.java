/*
 * Immutable, serializable user summary made of a guid, an isUser flag, and max and total-used
 * counts.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import android.text.TextUtils;

import java.io.Serializable;

public class YBoxUserInfo implements Serializable {

    private static final long serialVersionUID = -2011133886660301937L;

    private final String mGuid;
    private final boolean mIsUser;
    private final long mMax;
    private final long mTotalUsed;

    /**
     * Validation runs before any field is set: a null or empty guid, or a negative max or
     * totalUsed, throws IllegalArgumentException. Zero passes, so max 0 with totalUsed 0 is a
     * valid instance.
     */
    public YBoxUserInfo(String guid, boolean isUser, long max, long totalUsed) {
        if (TextUtils.isEmpty(guid)) {
            throw new IllegalArgumentException("guid must not be empty");
        }
        if (max < 0) {
            throw new IllegalArgumentException("max must be zero or positive");
        }
        if (totalUsed < 0) {
            throw new IllegalArgumentException("totalUsed must be zero or positive");
        }

        mGuid = guid;
        mIsUser = isUser;
        mMax = max;
        mTotalUsed = totalUsed;
    }

    public String getGuid() {
        return mGuid;
    }

    public boolean isUser() {
        return mIsUser;
    }

    public long getMax() {
        return mMax;
    }

    public long getTotalUsed() {
        return mTotalUsed;
    }
}
