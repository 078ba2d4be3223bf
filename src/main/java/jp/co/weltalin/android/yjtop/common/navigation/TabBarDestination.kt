/*
 * Defines the four bottom tab destinations. Each one pairs a navigation route string, an icon
 * drawable and an accessibility content description.
 */
package jp.co.weltalin.android.yjtop.common.navigation

import androidx.annotation.DrawableRes
import jp.co.weltalin.android.yjtop.R

enum class TabBarDestination(
    val rote: String,
    @DrawableRes
    val iconResourceId: Int,
    val contentDescription: String
) {
    /**
     * This route string must match the start destination literal in YJTopNavHost, so rename both
     * together.
     */
    HOME(
        "home_rote", R.drawable.ic_bnr_home,
        contentDescription = "ホームタブ"),
    TREND(
        "trend_rote", R.drawable.ic_bnr_trend,
        contentDescription = "トレンド検索タブ"),
    FOLLOW(
        "follow_rote", R.drawable.ic_bnr_follow,
        contentDescription = "フォロータブ"),
    ASSIST(
        "assist_rote", R.drawable.ic_bnr_mysist,
        contentDescription = "マイアシストタブ")
}
