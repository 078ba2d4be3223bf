/*
 * Holds the integer resource ID of the SDK's AppTheme style.
 */
package jp.co.weltalin.yconnect.sdk;

public final class R$style {

    public static final int AppTheme = 0x7f10000d;

}
