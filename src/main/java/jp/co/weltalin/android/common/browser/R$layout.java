/*
 * Names layout resources by int id for calls such as setContentView or LayoutInflater.inflate;
 * every value has the form 0x7F03xxxx. The 17 common_ layouts fill entries 0x07 through 0x17, and
 * the 21 ycb_ layouts fill 0x8E through 0xA2. Each group climbs by one in declaration order.
 */
package jp.co.weltalin.android.common.browser;

public final class R$layout {
    /**
     * 2130903047 minus 2130706432 is 196615, which is 0x30007: type 0x03 and entry 0x0007.
     */
    public static final int common_array_list_activity = 2130903047;
    public static final int common_date_picker = 2130903048;
    public static final int common_dialog_base_activity = 2130903049;
    public static final int common_dialog_date_picker = 2130903050;
    public static final int common_dialog_time_picker = 2130903051;
    public static final int common_dialog_update_vertical = 2130903052;
    public static final int common_dialogutils_input = 2130903053;
    public static final int common_login = 2130903054;
    public static final int common_login_titlebar = 2130903055;
    public static final int common_logout_dialog = 2130903056;
    public static final int common_pref_information = 2130903057;
    public static final int common_roller_item = 2130903058;
    public static final int common_time_picker = 2130903059;
    public static final int common_weblogin = 2130903060;
    public static final int common_ybrowser_nonscroll_title_activity = 2130903061;
    public static final int common_ybrowser_scroll_title_activity = 2130903062;
    public static final int common_ybrowser_titlebar = 2130903063;
    /**
     * Inflating a layout yields only the view ids that layout declares, so an R$id constant used
     * with findViewById must belong to the layout actually inflated, or the lookup returns null.
     */
    public static final int ycb_browser_activity = 2130903182;
    public static final int ycb_browser_subwindow = 2130903183;
    public static final int ycb_error_console = 2130903184;
    public static final int ycb_find = 2130903185;
    public static final int ycb_geolocation_permissions_prompt = 2130903186;
    public static final int ycb_header = 2130903187;
    public static final int ycb_header_edit = 2130903188;
    public static final int ycb_header_tab = 2130903189;
    public static final int ycb_http_authentication = 2130903190;
    public static final int ycb_list_window_list = 2130903191;
    public static final int ycb_list_window_list_add_item = 2130903192;
    public static final int ycb_list_window_list_item = 2130903193;
    public static final int ycb_page_info = 2130903194;
    public static final int ycb_ssl_certificate = 2130903195;
    public static final int ycb_ssl_success = 2130903196;
    public static final int ycb_ssl_warning = 2130903197;
    public static final int ycb_ssl_warnings = 2130903198;
    public static final int ycb_tab = 2130903199;
    public static final int ycb_thumbnail_window_list = 2130903200;
    public static final int ycb_thumbnail_window_list_item = 2130903201;
    public static final int ycb_video_loading_progress = 2130903202;
}
