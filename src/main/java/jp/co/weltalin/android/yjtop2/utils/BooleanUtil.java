/*
 * Converts a boolean to an int: 1 for true, 0 for false.
 */
package jp.co.weltalin.android.yjtop2.utils;

public class BooleanUtil {

    public static int toInteger( final boolean value ) {
        return value ? 1 : 0;
    }
}
