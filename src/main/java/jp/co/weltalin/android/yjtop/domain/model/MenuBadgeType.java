/*
 * Menu badge kinds, each keyed by a string value; NONE has the empty value.
 */
package jp.co.weltalin.android.yjtop.domain.model;

public enum MenuBadgeType {
    KISEKAE("kisekae"),
    OTHERS("others"),
    ASSIST_EVENTS("assist_events"),
    TREND("trend"),
    PUSH_LIST("push_list"),
    ASSIST("assist"),
    NONE("");

    final public String value;

    MenuBadgeType(String value) {
        this.value = value;
    }

    /**
     * Scans values() in declaration order and returns the first exact, case-sensitive match; null,
     * "" and unknown strings all give NONE.
     */
    public static MenuBadgeType create(String str) {
        if (str == null) {
            return NONE;
        }
        for (MenuBadgeType type : MenuBadgeType.values()) {
            if (str.equals(type.value)) {
                return type;
            }
        }
        return NONE;
    }
}
