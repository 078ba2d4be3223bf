/*
 * Pairs attribute-id arrays with positions inside them, for reading values from a TypedArray
 * returned by obtainStyledAttributes.
 */
package jp.co.weltalin.android.common.browser;

public final class R$styleable {
    /**
     * Index 0 is the slot holding 2130771995 (R$attr.yesNoPreferenceStyle) in Theme, and
     * YIconPreference_common_icon is likewise slot 0 of YIconPreference.
     */
    public static final int Theme_yesNoPreferenceStyle = 0;
    public static final int YIconPreference_common_icon = 0;
    /**
     * Unlike the int fields, these arrays are not compile-time constants, so callers read their
     * contents at run time.
     */
    public static final int[] Theme = {2130771995};
    public static final int[] YIconPreference = {2130772031};
}
