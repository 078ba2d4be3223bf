/*
 * Serializable holder for a single immutable flag that says whether the user is a Ymobile user.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;

public class Ymobile implements Serializable {

    private final static long serialVersionUID = -923955761428199043L;

    private final boolean mIsYmobileUser;

    public Ymobile(boolean isYmobileUser) {
        mIsYmobileUser = isYmobileUser;
    }

    public boolean isYmobileUser() {
        return mIsYmobileUser;
    }

}
