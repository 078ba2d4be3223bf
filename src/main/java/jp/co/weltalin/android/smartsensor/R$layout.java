/*
 * Generated IDs of seventeen layout resources, which code passes to setContentView or a
 * LayoutInflater to build a view tree. The IDs in R$id name views inside these layouts, so code
 * must look up only IDs that the inflated layout declares. Otherwise findViewById yields null.
 */
package jp.co.weltalin.android.smartsensor;

public final class R$layout {
    public static final int common_array_list_activity=0x7f030007;
    public static final int common_date_picker=0x7f030008;
    public static final int common_dialog_base_activity=0x7f030009;
    public static final int common_dialog_date_picker=0x7f03000a;
    public static final int common_dialog_time_picker=0x7f03000b;
    public static final int common_dialog_update_vertical=0x7f03000c;
    public static final int common_dialogutils_input=0x7f03000d;
    public static final int common_login=0x7f03000e;
    public static final int common_login_titlebar=0x7f03000f;
    public static final int common_logout_dialog=0x7f030010;
    public static final int common_pref_information=0x7f030011;
    public static final int common_roller_item=0x7f030012;
    public static final int common_time_picker=0x7f030013;
    public static final int common_weblogin=0x7f030014;
    public static final int common_ybrowser_nonscroll_title_activity=0x7f030015;
    public static final int common_ybrowser_scroll_title_activity=0x7f030016;
    public static final int common_ybrowser_titlebar=0x7f030017;
}
