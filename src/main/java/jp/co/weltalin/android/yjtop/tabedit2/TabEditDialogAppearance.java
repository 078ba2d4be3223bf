/*
 * Three plain constants, LOADING, SUCCESS and ERROR, with no fields or methods.
 */
package jp.co.weltalin.android.yjtop.tabedit2;

public enum TabEditDialogAppearance {
    LOADING,
    SUCCESS,
    ERROR
}
