/*
 * Immutable, serializable record of one item's follow state: an id, a follower count and a
 * FollowState. The no-argument constructor gives an empty id, a zero count and UNKNOWN, so isFirst
 * is true and isFollow is false.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;

public class FollowStatus implements Serializable {
    private static final long serialVersionUID = -2107520073971544222L;

    final private String mId;
    final private int mFollowNum;
    final private FollowState mFollowState;

    public FollowStatus(String id, int followNum, FollowState followState) {
        mId = id;
        mFollowNum = followNum;
        mFollowState = followState;
    }

    public FollowStatus() {
        mId = "";
        mFollowNum = 0;
        mFollowState = FollowState.UNKNOWN;
    }

    public int getFollowNum() {
        return mFollowNum;
    }

    public FollowState getFollowState() {
        return mFollowState;
    }

    public String getId() {
        return mId;
    }

    /**
     * True only when the count is exactly 0; a negative count is not treated as first.
     */
    public boolean isFirst() {
        return mFollowNum == 0;
    }

    public boolean isFollow() {
        return mFollowState == FollowState.FOLLOW;
    }
}
