/*
 * Names array resources by int id for lookups such as Resources.getStringArray; every value has
 * the form 0x7F0Bxxxx, for example common_hour_picker_array is 2131427330, which is 0x7F000000
 * plus 0xB0002.
 */
package jp.co.weltalin.android.common.browser;

public final class R$array {
    public static final int common_hour_picker_array = 2131427330;
    public static final int common_min_picker_array = 2131427331;
    public static final int common_quick_time_picker_array = 2131427332;
    public static final int pref_content_plugins_choices = 2131427337;
    public static final int pref_content_plugins_values = 2131427338;
    public static final int pref_default_text_encoding_choices = 2131427339;
    public static final int pref_default_text_encoding_values = 2131427340;
    public static final int pref_default_zoom_choices = 2131427341;
    public static final int pref_text_size_choices = 2131427352;
    /**
     * weekday through weekday_short take entries 0x22 to 0x26 in declaration order, and the three
     * arrays after them continue at 0x27 to 0x29.
     */
    public static final int weekday = 2131427362;
    public static final int weekday_eng = 2131427363;
    public static final int weekday_eng_short = 2131427364;
    public static final int weekday_eng_short_capital = 2131427365;
    public static final int weekday_short = 2131427366;
    public static final int ycb_lock_screen_state_values = 2131427367;
    public static final int ycb_pref_text_size_values = 2131427368;
    public static final int yja_pref_default_zoom_values = 2131427369;
}
