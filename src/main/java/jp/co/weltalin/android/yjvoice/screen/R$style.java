/*
 * Resource ids for the base app themes and the recognizer screen theme.
 */
package jp.co.weltalin.android.yjvoice.screen;

public final class R$style {
    public static final int AppBaseTheme = 2131755020;
    public static final int AppTheme = 2131755021;
    public static final int Theme_RecognizerScreen = 2131755069;
}
