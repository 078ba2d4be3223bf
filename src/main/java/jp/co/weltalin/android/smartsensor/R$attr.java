/*
 * Generated ID of one custom attribute, the value that R$styleable.YIconPreference lists.
 */
package jp.co.weltalin.android.smartsensor;

public final class R$attr {
    public static final int common_icon=0x7f01003f;
}
