/*
 * Three states a bottom sheet can take: hidden, collapsed or expanded.
 */
package jp.co.weltalin.android.yjtop.search.newinstantsearch;

public enum BottomSheetTransactionState {
    HIDE, COLLAPSED, EXPANDED
}
