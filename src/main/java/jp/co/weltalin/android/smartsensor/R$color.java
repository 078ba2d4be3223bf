/*
 * Generated ID of one color resource, resolved through Resources at run time.
 */
package jp.co.weltalin.android.smartsensor;

public final class R$color {
    public static final int common_white=0x7f0d0011;
}
