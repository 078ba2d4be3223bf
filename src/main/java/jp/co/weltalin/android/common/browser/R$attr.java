/*
 * Gives two attribute ids, 0x7F01003F and 0x7F01001B, which are the same values R$styleable places
 * in its arrays.
 */
package jp.co.weltalin.android.common.browser;

public final class R$attr {
    public static final int common_icon = 2130772031;
    public static final int yesNoPreferenceStyle = 2130771995;
}
