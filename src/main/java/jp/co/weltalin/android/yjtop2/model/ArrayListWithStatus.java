/*
 * Holds a list of any objects together with a load status code. The status is read and written
 * apart from the list contents.
 */
package jp.co.weltalin.android.yjtop2.model;

import java.util.ArrayList;

public class ArrayListWithStatus extends ArrayList<Object> {

    /**
     * Starts as STATUS_INITIAL. It is volatile so that a status set on one thread is seen by
     * readers on another.
     */
    private volatile int mStatus = STATUS_INITIAL;

    public static final int STATUS_SUCCESS              = 0;
    public static final int STATUS_FAILED               = 1;
    public static final int STATUS_FAILED_NO_BCOOKIE    = 2;
    public static final int STATUS_LOADED               = 3;
    public static final int STATUS_INITIAL               = 4;

    public ArrayListWithStatus() {
        super();
    }

    /**
     * Copies the elements only, so the copy's status starts again at STATUS_INITIAL.
     */
    public ArrayListWithStatus(ArrayListWithStatus another) {
        super(another);
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }
}
