/*
 * Generated IDs of twelve style and theme resources, which code hands to the platform as an
 * activity or dialog theme or as a view style. Animation_CommonLoginActivity is a style entry in
 * this class, separate from the R$anim IDs.
 */
package jp.co.weltalin.android.smartsensor;

public final class R$style {
    public static final int Animation_CommonLoginActivity=0x7f100006;
    public static final int CommonDatePickerButtonStyle=0x7f100012;
    public static final int CommonDatePickerStyle=0x7f100013;
    public static final int CommonDatePickerStyle_Title=0x7f100014;
    public static final int CommonLoginActivityTheme=0x7f100018;
    public static final int CommonLoginWebActivityTheme=0x7f100019;
    public static final int CommonLogoutDialogTheme=0x7f10001a;
    public static final int CommonTitleBackground=0x7f10001c;
    public static final int CommonTitleBackground3=0x7f10001d;
    public static final int CommonTitleBarButton=0x7f10001e;
    public static final int CommonYBrowserTheme=0x7f10001f;
    public static final int Theme_Dialog_NoTitleBar=0x7f100036;
}
