/*
 * Attribute array and index for reading one custom attribute through obtainStyledAttributes.
 */
package jp.co.weltalin.android.smartsensor;

public final class R$styleable {
    public static final int[] YIconPreference=new int[]{
        0x7f01003f
    };
    public static final int YIconPreference_common_icon=0;
}
