/*
 * Lists drawable resource ids, all of the form 0x7F02xxxx, for calls such as setImageResource or
 * getDrawable. Fields are declared in name order, not value order. Each field is a static final
 * int set from a literal, so Java copies the number into every class that reads it at compile
 * time. A changed value reaches callers only after they are rebuilt.
 */
package jp.co.weltalin.android.common.browser;

public final class R$drawable {
    /**
     * 2130837524 minus 2130706432 (0x7F000000) leaves 131092, which is 0x20014: type byte 0x02 and
     * entry 0x0014.
     */
    public static final int btn_close_window = 2130837524;
    public static final int common_browser_title_bar = 2130837533;
    public static final int common_btn = 2130837534;
    public static final int common_btn_black = 2130837535;
    public static final int common_btn_d = 2130837536;
    public static final int common_btn_f = 2130837537;
    public static final int common_btn_ybrowser = 2130837538;
    public static final int common_datepicker_ll_timeline_time = 2130837542;
    public static final int common_datetime_frame = 2130837543;
    public static final int common_datetime_frame_disabled = 2130837544;
    public static final int common_get_yid_btn_selector = 2130837546;
    public static final int common_ic_browser_menu_back = 2130837548;
    public static final int common_ic_browser_menu_browser = 2130837549;
    public static final int common_ic_browser_menu_forward = 2130837550;
    public static final int common_ic_browser_menu_refresh = 2130837551;
    public static final int common_ic_browser_menu_share = 2130837552;
    public static final int common_login_btn_selector = 2130837554;
    public static final int common_login_button = 2130837555;
    public static final int common_login_button_d = 2130837556;
    public static final int common_lst_btn_disabled = 2130837557;
    public static final int common_lst_btn_disabled_selected = 2130837558;
    public static final int common_lst_btn_normal = 2130837559;
    public static final int common_lst_btn_selected = 2130837560;
    /**
     * Values are not contiguous: common_lst_btn_selected is entry 0x38, and
     * common_title_bar_shadow jumps to 0x51, so stepping from one field's value does not reach the
     * next field.
     */
    public static final int common_title_bar_shadow = 2130837585;
    public static final int common_tl_yellow = 2130837586;
    public static final int common_yahoo_japan_button = 2130837587;
    public static final int common_yahoo_japan_button_d = 2130837588;
    public static final int common_yahoo_logo = 2130837589;
    public static final int default_video_poster = 2130837590;
    /**
     * ic_btn_stop_v2 through ic_menu_windows run from 0xCD to 0xD5, one apart in declaration
     * order, only because their names and values happen to sort alike.
     */
    public static final int ic_btn_stop_v2 = 2130837709;
    public static final int ic_dialog_browser_certificate_secure = 2130837710;
    public static final int ic_dialog_browser_security_bad = 2130837711;
    public static final int ic_dialog_browser_security_good = 2130837712;
    public static final int ic_list_new_window = 2130837713;
    public static final int ic_menu_add_bookmark = 2130837714;
    public static final int ic_menu_bookmarks = 2130837715;
    public static final int ic_menu_new_window = 2130837716;
    public static final int ic_menu_windows = 2130837717;
    public static final int search_plate_browser = 2130837777;
    /**
     * ycb_brw_tab through ycb_window_bg_pressed form one unbroken run of 51 ids, from 0x7F0201FB
     * to 0x7F02022D.
     */
    public static final int ycb_brw_tab = 2130838011;
    public static final int ycb_brw_tab_current = 2130838012;
    public static final int ycb_brw_tab_pressed = 2130838013;
    public static final int ycb_btn_bkm_off = 2130838014;
    public static final int ycb_btn_bkm_on_default = 2130838015;
    public static final int ycb_btn_bkm_on_pressed = 2130838016;
    /**
     * Each find-button group spans six consecutive ids, for example ycb_btn_find_close is
     * 0x7F020201 and ycb_btn_find_close_pressed is 0x7F020206; each state is still referenced by
     * its own constant rather than by an offset.
     */
    public static final int ycb_btn_find_close = 2130838017;
    public static final int ycb_btn_find_close_default = 2130838018;
    public static final int ycb_btn_find_close_disabled = 2130838019;
    public static final int ycb_btn_find_close_disabled_focused = 2130838020;
    public static final int ycb_btn_find_close_focused = 2130838021;
    public static final int ycb_btn_find_close_pressed = 2130838022;
    public static final int ycb_btn_find_next = 2130838023;
    public static final int ycb_btn_find_next_default = 2130838024;
    public static final int ycb_btn_find_next_disabled = 2130838025;
    public static final int ycb_btn_find_next_disabled_focused = 2130838026;
    public static final int ycb_btn_find_next_focused = 2130838027;
    public static final int ycb_btn_find_next_pressed = 2130838028;
    public static final int ycb_btn_find_prev = 2130838029;
    public static final int ycb_btn_find_prev_default = 2130838030;
    public static final int ycb_btn_find_prev_disabled = 2130838031;
    public static final int ycb_btn_find_prev_disabled_focused = 2130838032;
    public static final int ycb_btn_find_prev_focused = 2130838033;
    public static final int ycb_btn_find_prev_pressed = 2130838034;
    public static final int ycb_btn_header_btn_stop_bg = 2130838035;
    public static final int ycb_btn_header_home = 2130838036;
    public static final int ycb_btn_header_home_default = 2130838037;
    public static final int ycb_btn_header_home_pressed = 2130838038;
    public static final int ycb_btn_popup_close = 2130838039;
    public static final int ycb_btn_tab_close = 2130838040;
    public static final int ycb_btn_tab_close_default = 2130838041;
    public static final int ycb_btn_tab_close_pressed = 2130838042;
    public static final int ycb_btn_window_close_default = 2130838043;
    public static final int ycb_btn_window_close_pressed = 2130838044;
    public static final int ycb_btn_window_list_bkm = 2130838045;
    public static final int ycb_btn_window_list_close_bg = 2130838046;
    public static final int ycb_edt_find = 2130838047;
    public static final int ycb_edt_find_default = 2130838048;
    public static final int ycb_edt_find_focused = 2130838049;
    public static final int ycb_edt_find_pressed = 2130838050;
    public static final int ycb_edt_url = 2130838051;
    public static final int ycb_edt_url_default = 2130838052;
    public static final int ycb_edt_url_focused = 2130838053;
    public static final int ycb_edt_url_pressed = 2130838054;
    public static final int ycb_find_header_bg = 2130838055;
    public static final int ycb_ic_dialog_insecure = 2130838056;
    public static final int ycb_icn_mnu_close = 2130838057;
    public static final int ycb_tab = 2130838058;
    public static final int ycb_web_browser = 2130838059;
    public static final int ycb_window_bg = 2130838060;
    public static final int ycb_window_bg_pressed = 2130838061;
}
