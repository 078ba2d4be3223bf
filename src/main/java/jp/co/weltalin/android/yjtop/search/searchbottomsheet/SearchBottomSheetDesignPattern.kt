/*
 * Lists four design patterns a search bottom sheet can use; no logic.
 */
package jp.co.weltalin.android.yjtop.search.searchbottomsheet

/**
 * SearchBottomSheetDesignPattern
 * 検索Bottom sheetのデザインパターンを示す。
 */
enum class SearchBottomSheetDesignPattern {
    PATTERN_A,
    PATTERN_B,
    PATTERN_C,
    PATTERN_D;
}
