/*
 * Generated integer IDs for eight array resources. Code passes them to Resources methods such as
 * getStringArray, and the entries themselves live in the compiled resources.
 */
package jp.co.weltalin.android.smartsensor;

public final class R$array {
    public static final int common_hour_picker_array=0x7f0b0002;
    public static final int common_min_picker_array=0x7f0b0003;
    public static final int common_quick_time_picker_array=0x7f0b0004;
    public static final int weekday=0x7f0b0022;
    public static final int weekday_eng=0x7f0b0023;
    public static final int weekday_eng_short=0x7f0b0024;
    public static final int weekday_eng_short_capital=0x7f0b0025;
    public static final int weekday_short=0x7f0b0026;
}
