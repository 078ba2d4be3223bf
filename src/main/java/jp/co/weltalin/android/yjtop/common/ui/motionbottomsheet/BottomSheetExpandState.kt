/*
 * Three states a bottom sheet can report: hidden, collapsed or expanded.
 */
package jp.co.weltalin.android.yjtop.common.ui.motionbottomsheet

enum class BottomSheetExpandState {
    HIDE,
    COLLAPSED,
    EXPANDED
}
