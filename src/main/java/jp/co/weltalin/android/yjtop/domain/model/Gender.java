/*
 * Maps a user gender string to a constant that also carries a numeric code.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import android.text.TextUtils;

/**
 * ユーザー性別
 *
 */
public enum Gender {
    MALE("male", 0),
    FEMALE("female", 1),
    UNKNOWN("", 2);

    public final String gender;
    public final int value;

    Gender(String gender, int value) {
        this.gender = gender;
        this.value = value;
    }

    /**
     * Exact match through TextUtils.equals: "" maps to UNKNOWN directly, and null or any other
     * text falls through to UNKNOWN.
     */
    public static Gender userGender(String gender) {
        for(Gender g : Gender.values()) {
            if(TextUtils.equals(g.gender, gender)) {
                return g;
            }
        }
        return UNKNOWN;
    }
}
