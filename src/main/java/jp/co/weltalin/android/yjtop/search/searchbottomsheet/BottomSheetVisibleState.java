/*
 * Lists the three display states a search bottom sheet can be in.
 */
package jp.co.weltalin.android.yjtop.search.searchbottomsheet;

public enum BottomSheetVisibleState {
    HIDE, COLLAPSED, EXPANDED
}
