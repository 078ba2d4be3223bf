/*
 * Holds view and menu-item ids, all of the form 0x7F0Exxxx, which code passes to findViewById or
 * compares with View.getId and MenuItem.getItemId. Fields are sorted by name with upper-case names
 * first, so declaration order says nothing about value order. For example, year_roller is declared
 * near the end yet is 0x7F0E0084, below most of the upper-case ids. An id is meaningful only
 * within a view tree that declares it, and findViewById returns null when no view in the current
 * tree carries it.
 */
package jp.co.weltalin.android.common.browser;

public final class R$id {
    /**
     * 2131624097 minus 0x7F000000 is 0xE00A1, which gives type byte 0x0E and entry 0xA1.
     */
    public static final int ButtonCancel = 2131624097;
    /**
     * From CommonEditTextYID (0x9A) to CommonButtonLogoutCancel (0xA5) the values climb by one,
     * with TitleOnTitlebar (0xA0) and ButtonCancel (0xA1) between them, so numeric order follows
     * neither name order nor this list.
     */
    public static final int CommonButtonGetYID = 2131624095;
    public static final int CommonButtonLogin = 2131624093;
    public static final int CommonButtonLogout = 2131624099;
    public static final int CommonButtonLogoutCancel = 2131624101;
    public static final int CommonButtonOtherLogin = 2131624100;
    public static final int CommonCheckBoxAutoLogin = 2131624092;
    public static final int CommonEditTextPasswd = 2131624091;
    public static final int CommonEditTextYID = 2131624090;
    public static final int CommonLoginExtraMessage = 2131624094;
    public static final int CommonTextViewYID = 2131624098;
    public static final int TitleOnTitlebar = 2131624096;
    public static final int WebViewLogin = 2131624106;
    /**
     * The three dialog buttons are 0x7F0E0096 to 0x7F0E0098, one apart; code that picks a button
     * by number maps each index to its own constant instead of adding to
     * YVersionCheckDialogButton1.
     */
    public static final int YVersionCheckDialogButton1 = 2131624086;
    public static final int YVersionCheckDialogButton2 = 2131624087;
    public static final int YVersionCheckDialogButton3 = 2131624088;
    /**
     * adView (0xAB) sits between WebViewLogin (0xAA) and the ybrowser ids.
     */
    public static final int adView = 2131624107;
    /**
     * address_header (0x2E4) is one below address (0x2E5), and to_common_header and to_common
     * (0x2E9 and 0x2EA) pair the same way, but warning (0x2FB) comes before warnings_header
     * (0x2FC), so no header id can be derived from its partner.
     */
    public static final int address = 2131624677;
    public static final int address_header = 2131624676;
    public static final int btn_cancel = 2131624083;
    public static final int btn_header = 2131624078;
    public static final int btn_ok = 2131624082;
    public static final int btn_previous = 2131624661;
    public static final int by_common = 2131624688;
    public static final int by_common_header = 2131624687;
    public static final int by_org = 2131624690;
    public static final int by_org_header = 2131624689;
    public static final int by_org_unit = 2131624692;
    public static final int by_org_unit_header = 2131624691;
    public static final int close = 2131624403;
    public static final int date_picker = 2131624084;
    public static final int day_of_month_roller = 2131624072;
    public static final int dialog_footer_boder = 2131624081;
    public static final int diaolg_header_boder = 2131624079;
    public static final int divider = 2131624675;
    public static final int done = 2131624393;
    public static final int dont_share_button = 2131624666;
    /**
     * edit, matches_view, matches, previous, next and done are six consecutive ids, 0x1C4 to
     * 0x1C9, and grid through close run 0x1CF to 0x1D3.
     */
    public static final int edit = 2131624388;
    public static final int edt_text = 2131624089;
    /**
     * error_console (0x2C9) opens a run that climbs by one through progress_indicator (0x300), 56
     * ids in all, whose fields are scattered through this name-sorted list.
     */
    public static final int error_console = 2131624649;
    public static final int error_console_eval_button_id = 2131624659;
    public static final int error_console_eval_text_id = 2131624658;
    public static final int error_console_eval_view_group_id = 2131624657;
    public static final int error_console_header_id = 2131624655;
    public static final int error_console_list_id = 2131624656;
    public static final int error_console_view_group_id = 2131624654;
    public static final int expires_on = 2131624697;
    public static final int expires_on_header = 2131624696;
    public static final int favicon = 2131624672;
    public static final int findControls = 2131624660;
    public static final int frame_root = 2131624073;
    public static final int frame_thumbnail = 2131624400;
    public static final int geolocation_permissions_prompt = 2131624702;
    public static final int grid = 2131624399;
    public static final int hour_roller = 2131624103;
    public static final int hour_text = 2131624104;
    public static final int icon = 2131624102;
    public static final int img_bookmark = 2131624703;
    public static final int img_icon = 2131624074;
    public static final int img_thumbnail = 2131624401;
    public static final int inner = 2131624662;
    public static final int inner_container = 2131624652;
    public static final int issued_on = 2131624695;
    public static final int issued_on_header = 2131624694;
    public static final int issued_to_header = 2131624680;
    public static final int layout_frame = 2131624080;
    public static final int list = 2131624671;
    public static final int main_content = 2131624650;
    public static final int matches = 2131624390;
    public static final int matches_view = 2131624389;
    public static final int message = 2131624663;
    public static final int minute_roller = 2131624105;
    public static final int month_roller = 2131624070;
    public static final int month_text = 2131624071;
    public static final int next = 2131624392;
    public static final int password_edit = 2131624670;
    public static final int password_view = 2131624669;
    public static final int placeholder = 2131624678;
    /**
     * previous (0x1C7) and btn_previous (0x2CD) are distinct ids, as are title (0x2E1), txt_title
     * (0x1D2) and text_title (0x8C); a view tagged with one is not found with another.
     */
    public static final int previous = 2131624391;
    public static final int progress_indicator = 2131624704;
    public static final int remember = 2131624664;
    public static final int share_button = 2131624665;
    public static final int subwindow_close = 2131624653;
    public static final int subwindow_container = 2131624651;
    public static final int success = 2131624698;
    public static final int text_subtitle = 2131624077;
    public static final int text_title = 2131624076;
    public static final int text_title2 = 2131624075;
    public static final int time_picker = 2131624085;
    public static final int title = 2131624673;
    public static final int title_separator = 2131624679;
    public static final int to_common = 2131624682;
    public static final int to_common_header = 2131624681;
    public static final int to_org = 2131624684;
    public static final int to_org_header = 2131624683;
    public static final int to_org_unit = 2131624686;
    public static final int to_org_unit_header = 2131624685;
    public static final int txt_title = 2131624402;
    public static final int url = 2131624674;
    public static final int username_edit = 2131624668;
    public static final int username_view = 2131624667;
    public static final int validity_header = 2131624693;
    public static final int warning = 2131624699;
    public static final int warnings_header = 2131624700;
    /**
     * webview is 0x7F0E0136, a value different from webview_wrapper (0x2FD), ybrowserWebView
     * (0xAD) and WebViewLogin (0xAA).
     */
    public static final int webview = 2131624246;
    public static final int webview_wrapper = 2131624701;
    /**
     * The seven ybrowser ids are consecutive from ybrowserOptionTitleLayout (0xAC) to
     * ybrowserCloseButton (0xB2), in an order set by those values rather than by the order
     * declared here.
     */
    public static final int ybrowserClearButton = 2131624113;
    public static final int ybrowserCloseButton = 2131624114;
    public static final int ybrowserOptionTitleLayout = 2131624108;
    public static final int ybrowserProgressBar = 2131624111;
    public static final int ybrowserTitleLayout = 2131624110;
    public static final int ybrowserTitleTextView = 2131624112;
    public static final int ybrowserWebView = 2131624109;
    /**
     * ycb_content through ycb_menu_zoom_out are 75 consecutive ids from 0x7F0E0009 to 0x7F0E0053,
     * the lowest values in this list, and here declaration order matches value order.
     */
    public static final int ycb_content = 2131623945;
    public static final int ycb_frame_header = 2131623946;
    public static final int ycb_header_favicon = 2131623947;
    public static final int ycb_header_home = 2131623948;
    public static final int ycb_header_progress = 2131623949;
    public static final int ycb_header_reload = 2131623950;
    public static final int ycb_header_search = 2131623951;
    public static final int ycb_header_stop = 2131623952;
    public static final int ycb_header_tab = 2131623953;
    public static final int ycb_header_tab_add = 2131623954;
    public static final int ycb_header_tab_delete = 2131623955;
    public static final int ycb_header_tab_label = 2131623956;
    public static final int ycb_header_title = 2131623957;
    public static final int ycb_header_url = 2131623958;
    public static final int ycb_header_url_bg = 2131623959;
    public static final int ycb_header_url_edit = 2131623960;
    public static final int ycb_menu_add_bookmark = 2131623961;
    public static final int ycb_menu_back = 2131623962;
    public static final int ycb_menu_bookmarks = 2131623963;
    public static final int ycb_menu_close = 2131623964;
    public static final int ycb_menu_close_window = 2131623965;
    public static final int ycb_menu_context_add_bookmark = 2131623966;
    public static final int ycb_menu_context_add_bookmark_link = 2131623967;
    public static final int ycb_menu_context_add_contact = 2131623968;
    public static final int ycb_menu_context_close_window = 2131623969;
    public static final int ycb_menu_context_copy_geo = 2131623970;
    public static final int ycb_menu_context_copy_link = 2131623971;
    public static final int ycb_menu_context_copy_mail = 2131623972;
    public static final int ycb_menu_context_copy_phone = 2131623973;
    public static final int ycb_menu_context_create_mail = 2131623974;
    public static final int ycb_menu_context_dial = 2131623975;
    public static final int ycb_menu_context_download_image = 2131623976;
    public static final int ycb_menu_context_group_geo = 2131623977;
    public static final int ycb_menu_context_group_image = 2131623978;
    public static final int ycb_menu_context_group_image_link = 2131623979;
    public static final int ycb_menu_context_group_mail = 2131623980;
    public static final int ycb_menu_context_group_tel = 2131623981;
    public static final int ycb_menu_context_group_text = 2131623982;
    public static final int ycb_menu_context_group_text_link = 2131623983;
    public static final int ycb_menu_context_open = 2131623984;
    public static final int ycb_menu_context_open_map = 2131623985;
    public static final int ycb_menu_context_open_new_window = 2131623986;
    public static final int ycb_menu_context_set_wallpaper = 2131623987;
    public static final int ycb_menu_context_share_link = 2131623988;
    public static final int ycb_menu_context_text_copy = 2131623989;
    public static final int ycb_menu_context_view_image = 2131623990;
    public static final int ycb_menu_debug_dump_counters = 2131623991;
    public static final int ycb_menu_debug_dump_nav = 2131623992;
    public static final int ycb_menu_find = 2131623993;
    public static final int ycb_menu_forward = 2131623994;
    public static final int ycb_menu_goto = 2131623995;
    public static final int ycb_menu_group_main = 2131623996;
    public static final int ycb_menu_group_shortcut = 2131623997;
    public static final int ycb_menu_group_windowlist = 2131623998;
    public static final int ycb_menu_history = 2131623999;
    public static final int ycb_menu_home_page = 2131624000;
    public static final int ycb_menu_new_window = 2131624001;
    public static final int ycb_menu_page_info = 2131624002;
    public static final int ycb_menu_preference = 2131624003;
    public static final int ycb_menu_reload = 2131624004;
    public static final int ycb_menu_share = 2131624005;
    public static final int ycb_menu_stop = 2131624006;
    public static final int ycb_menu_stop_reload = 2131624007;
    public static final int ycb_menu_text_copy = 2131624008;
    /**
     * The ycb_menu_window_ ids follow the alphabetical order of their spelled-out numbers:
     * ycb_menu_window_eight is 0x49 and ycb_menu_window_one is 0x4C. Adding 1 to
     * ycb_menu_window_one therefore gives ycb_menu_window_seven, so a lookup by window number must
     * list each constant.
     */
    public static final int ycb_menu_window_eight = 2131624009;
    public static final int ycb_menu_window_five = 2131624010;
    public static final int ycb_menu_window_four = 2131624011;
    public static final int ycb_menu_window_one = 2131624012;
    public static final int ycb_menu_window_seven = 2131624013;
    public static final int ycb_menu_window_six = 2131624014;
    public static final int ycb_menu_window_three = 2131624015;
    public static final int ycb_menu_window_two = 2131624016;
    public static final int ycb_menu_windows = 2131624017;
    public static final int ycb_menu_zoom_in = 2131624018;
    public static final int ycb_menu_zoom_out = 2131624019;
    /**
     * year_roller (0x84) opens a run that goes on through year_text, month_roller, month_text and
     * day_of_month_roller (0x88) to frame_root (0x89).
     */
    public static final int year_roller = 2131624068;
    public static final int year_text = 2131624069;
}
