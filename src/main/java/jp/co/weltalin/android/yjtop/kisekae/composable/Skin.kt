/*
 * Holds the skin state passed through the composable layer: the selected type, the color palette,
 * the skin data, and login and tablet flags, each with a default. ViewName lists the UI parts a
 * skin can replace.
 */
package jp.co.weltalin.android.yjtop.kisekae.composable

import jp.co.weltalin.android.yjtop.kisekae.ColorPalette
import java.util.Locale

/**
 * Skin データを扱う単位
 *
 * @property selectType 選択されたType
 * @property data スキンに含まれるデータ
 * @property isTablet 端末がタブレットか
 */
data class Skin(
    val selectType: Int = 0,
    val colorPalette: ColorPalette = ColorPalette(),
    val data: SkinDataBuilder = SkinDataBuilder(),
    val isLogin: Boolean = false,
    val isTablet: Boolean = false,
) {
    /**
     * スキンで差し替え可能なUI一覧
     */
    enum class ViewName {
        HOME_HEADER_SEARCH_ROOT,
        HOME_HEADER_CONTAINER,
        HOME_SCROLL_TOP,
        HOME_MENU_ITEM_BANNER,
        TABBAR_ROOT,
        TABBAR_ICON_HOME,
        TABBAR_ICON_TREND,
        TABBAR_ICON_FOLLOW,
        TABBAR_ICON_ASSIST,
        HEADER_SEARCH_BUTTON,

        // ブラウザフッタのアイコン、背景
        BROWSER_FOOTER_LAYOUT,
        BROWSER_FOOTER_BACK,
        BROWSER_FOOTER_FORWARD,
        BROWSER_FOOTER_SHARE,
        BROWSER_FOOTER_BOOKMARK,
        BROWSER_FOOTER_WINDOW,
        BROWSER_FOOTER_YAHOO,

        // その他の装飾関連
        TABOTHERS_DECORATION,
        /**
         * Each entry's id is its name lowercased with Locale.ROOT, so HOME_SCROLL_TOP gives
         * home_scroll_top whatever the device locale.
         */
        ;

        /**
         * 各 ViewName に対応した識別ID
         */
        val id = name.lowercase(Locale.ROOT)
    }
}
