/*
 * Maps color resources to int ids of the form 0x7F0Dxxxx: black is 0x7F0D0002 and white is
 * 0x7F0D0110, while common_white is a separate id, 0x7F0D0011, despite its similar name.
 */
package jp.co.weltalin.android.common.browser;

public final class R$color {
    public static final int black = 2131558402;
    public static final int common_white = 2131558417;
    public static final int geolocation_permissions_prompt_background = 2131558426;
    public static final int password_edit = 2131558547;
    public static final int password_text = 2131558548;
    public static final int ssl_text_label = 2131558554;
    public static final int ssl_text_value = 2131558555;
    public static final int username_edit = 2131558619;
    public static final int username_text = 2131558620;
    public static final int white = 2131558672;
}
