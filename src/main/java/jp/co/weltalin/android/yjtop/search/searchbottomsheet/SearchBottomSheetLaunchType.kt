/*
 * Lists the four ways a search bottom sheet can be launched, as plain constants with no values or
 * logic.
 */
package jp.co.weltalin.android.yjtop.search.searchbottomsheet

/**
 * SearchBottomSheetLaunchType
 * 検索Bottom Sheetのlaunchタイプを示す。
 */
enum class SearchBottomSheetLaunchType {
    LAUNCH_SELECTION_TEXT,
    LAUNCH_CLIP_BOARD_TEXT,
    LAUNCH_DIRECT_LINK_TEXT,
    LAUNCH_INSTS_RELATED_SEARCH_WORD;
}
