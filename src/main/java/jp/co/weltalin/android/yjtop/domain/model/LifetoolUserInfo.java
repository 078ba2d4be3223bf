/*
 * Serializable holder of a locationJis string and a kisekae string, set once in the constructor
 * and returned unchanged; either may be null because nothing is checked.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;

public class LifetoolUserInfo implements Serializable {

    private static final long serialVersionUID = -1498342486137440432L;

    private final String mLocationJis;
    private final String mKisekae;

    public LifetoolUserInfo(String locationJis, String kisekae) {
        mLocationJis = locationJis;
        mKisekae = kisekae;
    }

    public String getKisekae() {
        return mKisekae;
    }

    public String getLocationJis() {
        return mLocationJis;
    }
}
