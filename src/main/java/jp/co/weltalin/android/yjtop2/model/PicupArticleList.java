package jp.co.weltalin.android.yjtop2.model;

import java.util.ArrayList;

/**
 * Holds a list of any objects plus a numeric status kept apart from the elements.
 */
public class PicupArticleList extends ArrayList<Object> {

    /**
     * Starts at 0 and is volatile, so a value set on one thread is seen on another.
     */
    private volatile int mStatus = 0;

    public PicupArticleList() {
        super();
    }

    /**
     * Copies the elements only, so the status restarts at 0.
     */
    public PicupArticleList(PicupArticleList another) {
        super(another);
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }
}
