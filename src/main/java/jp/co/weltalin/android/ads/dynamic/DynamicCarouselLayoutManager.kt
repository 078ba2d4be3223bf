/*
 * Lays out carousel items in a line, never reversed, and has RecyclerView lay out extra space past
 * the visible area so off-screen items are ready early.
 */
package jp.co.weltalin.android.ads.dynamic

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * カルーセルのレイアウトマネージャです。
 * 通常の LinearLayoutManager に対し、アイテムのキャッシュ範囲をコンテンツ幅の2倍に変更します。
 */
class DynamicCarouselLayoutManager : LinearLayoutManager {
    private val context: Context
    private val contentWidth: Int

    constructor(context: Context, orientation: Int, contentWidth: Int) : super(
        context,
        orientation,
        false
    ) {
        this.context = context
        this.contentWidth = contentWidth
    }

    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        // Each side gets twice contentWidth, replacing the default values; for contentWidth 300,
        // each side gets 600.
        extraLayoutSpace[0] = contentWidth * 2
        extraLayoutSpace[1] = extraLayoutSpace[0]
    }
}
