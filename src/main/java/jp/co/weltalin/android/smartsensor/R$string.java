/*
 * Generated IDs of two string resources, loaded with getString or handed to views and dialogs as
 * text.
 */
package jp.co.weltalin.android.smartsensor;

public final class R$string {
    public static final int dialog_btn_cancel=0x7f080069;
    public static final int dialog_btn_ok=0x7f08006b;
}
