/*
 * Wraps a ThemeArticleRelated list with a position and two display flags; the fields are set only
 * in the constructor. followStateChange returns a new wrapper around the list's own
 * followStateChange result and carries the position and both flags over unchanged.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;

public class FollowThemeRelated implements Serializable {

    private ThemeArticleRelated mThemeList;
    private int mPosition;
    private boolean mIsRelatedRecommend;

    private boolean mIsDisplay;

    public FollowThemeRelated(ThemeArticleRelated themeList, int position, boolean isRelatedRecommend, boolean isDisplay) {
        mThemeList = themeList;
        mPosition = position;
        mIsRelatedRecommend = isRelatedRecommend;
        mIsDisplay = isDisplay;
    }

    public int getPosition() {
        return mPosition;
    }

    public ThemeArticleRelated getThemeList() {
        return mThemeList;
    }

    public boolean isDisplay() {
        return mIsDisplay;
    }

    public boolean isRelatedRecommend() {
        return mIsRelatedRecommend;
    }

    /**
     * Empty list at position 0, neither related-recommend nor displayed.
     */
    public static FollowThemeRelated empty(){
        return new FollowThemeRelated(ThemeArticleRelated.empty(), 0, false, false);
    }

    public FollowThemeRelated followStateChange(FollowState state, int followNum) {
        return new FollowThemeRelated(mThemeList.followStateChange(state, followNum), mPosition, mIsRelatedRecommend, mIsDisplay);
    }
}
