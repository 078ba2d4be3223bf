/*
 * Lists style and theme ids, all of the form 0x7F10xxxx, for use with setTheme or dialog themes.
 * Values run from 0x7F100006 (Animation_CommonLoginActivity) to 0x7F100070 (YCB_Theme_Browser)
 * with gaps, so each style is referenced by its own name.
 */
package jp.co.weltalin.android.common.browser;

public final class R$style {
    public static final int Animation_CommonLoginActivity = 2131755014;
    public static final int BookmarkTheme = 2131755023;
    public static final int CommonDatePickerButtonStyle = 2131755026;
    public static final int CommonDatePickerStyle = 2131755027;
    public static final int CommonDatePickerStyle_Title = 2131755028;
    public static final int CommonLoginActivityTheme = 2131755032;
    public static final int CommonLoginWebActivityTheme = 2131755033;
    public static final int CommonLogoutDialogTheme = 2131755034;
    public static final int CommonTitleBackground = 2131755036;
    public static final int CommonTitleBackground3 = 2131755037;
    public static final int CommonTitleBarButton = 2131755038;
    public static final int CommonYBrowserTheme = 2131755039;
    public static final int Theme_Dialog_NoTitleBar = 2131755062;
    public static final int TitleBar = 2131755084;
    public static final int YCB_Theme_Browser = 2131755120;
}
