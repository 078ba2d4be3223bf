/*
 * Maps the strings "on" and "off" to badge states.
 */
package jp.co.weltalin.android.yjtop.domain.model.home;

public enum BadgeState {
    ON("on"),
    OFF("off");

    public final String value;

    BadgeState(String value) {
        this.value = value;
    }

    public static BadgeState create(String value) {
        for(BadgeState state : values()) {
            if(state.value.equals(value)) {
                return state;
            }
        }
        // Matching is case-sensitive, so null, "" and "ON" all return OFF.
        return OFF;
    }
}
