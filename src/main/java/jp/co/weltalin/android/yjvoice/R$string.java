/*
 * Exposes the integer resource identifier for the app_name string to Java code.
 */
package jp.co.weltalin.android.yjvoice;

public final class R$string {
    public static final int app_name=0x7f080027;
}
