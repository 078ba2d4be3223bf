/*
 * Holds animation resource ids, passed for example to Activity.overridePendingTransition;
 * 2130968580 is 0x7F040004, and the eight values form two runs, entries 0x04 to 0x07 and 0x11 to
 * 0x14.
 */
package jp.co.weltalin.android.common.browser;

public final class R$anim {
    public static final int common_login_activity_close_enter = 2130968580;
    public static final int common_login_activity_close_exit = 2130968581;
    public static final int common_login_activity_open_enter = 2130968582;
    public static final int common_login_activity_open_exit = 2130968583;
    public static final int ycb_dialog_enter = 2130968593;
    public static final int ycb_dialog_exit = 2130968594;
    public static final int ycb_title_bar_enter = 2130968595;
    public static final int ycb_title_bar_exit = 2130968596;
}
