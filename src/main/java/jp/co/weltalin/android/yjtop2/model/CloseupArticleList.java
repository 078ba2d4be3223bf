/*
 * Holds a list of any objects together with a numeric status that is kept apart from the elements.
 */
package jp.co.weltalin.android.yjtop2.model;

import java.util.ArrayList;

public class CloseupArticleList extends ArrayList<Object> {
/*
 * シリアライズさせるためUIDが必要
 */
    private static final long serialVersionUID = 5389992215559946879L;
    /**
     * Starts at 0 and is volatile, so a change made on one thread is visible on others.
     */
    private volatile int mStatus = 0;

    public CloseupArticleList() {
        super();
    }

    /**
     * Copies the elements only, so the copy's status restarts at 0.
     */
    public CloseupArticleList(CloseupArticleList another) {
        super(another);
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }
}
