/*
 * Integer resource identifiers for the two theme styles, AppBaseTheme and AppTheme.
 */
package jp.co.weltalin.android.yjvoice;

public final class R$style {
    public static final int AppBaseTheme=0x7f10000c;
    public static final int AppTheme=0x7f10000d;
}
