/*
 * Generated integer IDs for twenty-seven drawable resources. Code passes them wherever the
 * platform takes a drawable resource ID, such as setImageResource or setBackgroundResource. The
 * image or state list is loaded from the compiled resources at that point.
 */
package jp.co.weltalin.android.smartsensor;

public final class R$drawable {
    public static final int common_browser_title_bar=0x7f02001d;
    public static final int common_btn=0x7f02001e;
    public static final int common_btn_black=0x7f02001f;
    public static final int common_btn_d=0x7f020020;
    public static final int common_btn_f=0x7f020021;
    public static final int common_btn_ybrowser=0x7f020022;
    public static final int common_datepicker_ll_timeline_time=0x7f020026;
    public static final int common_datetime_frame=0x7f020027;
    public static final int common_datetime_frame_disabled=0x7f020028;
    /**
     * Paired names such as common_login_button and common_login_button_d are independent resources
     * with their own IDs. Choosing between them is up to the code or drawable that references
     * them.
     */
    public static final int common_get_yid_btn_selector=0x7f02002a;
    public static final int common_ic_browser_menu_back=0x7f02002c;
    public static final int common_ic_browser_menu_browser=0x7f02002d;
    public static final int common_ic_browser_menu_forward=0x7f02002e;
    public static final int common_ic_browser_menu_refresh=0x7f02002f;
    public static final int common_ic_browser_menu_share=0x7f020030;
    public static final int common_login_btn_selector=0x7f020032;
    public static final int common_login_button=0x7f020033;
    public static final int common_login_button_d=0x7f020034;
    public static final int common_lst_btn_disabled=0x7f020035;
    public static final int common_lst_btn_disabled_selected=0x7f020036;
    public static final int common_lst_btn_normal=0x7f020037;
    public static final int common_lst_btn_selected=0x7f020038;
    public static final int common_title_bar_shadow=0x7f020051;
    public static final int common_tl_yellow=0x7f020052;
    public static final int common_yahoo_japan_button=0x7f020053;
    public static final int common_yahoo_japan_button_d=0x7f020054;
    public static final int common_yahoo_logo=0x7f020055;
}
