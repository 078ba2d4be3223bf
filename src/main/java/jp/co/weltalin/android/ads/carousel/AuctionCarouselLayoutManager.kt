package jp.co.weltalin.android.ads.carousel

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * オークションカルーセル専用のLayoutManager拡張クラス
 *
 * 画面外にコンテンツ幅2つ分の追加レイアウト領域を確保する
 * @constructor
 *
 * @param context Context, orientation: Int, contentWidth: Int
 */
internal class AuctionCarouselLayoutManager(
    val context: Context,
    orientation: Int,
    private val contentWidth: Int
) : LinearLayoutManager(context, orientation, false) {

    /**
     * 追加レイアウト領域の設定
     *
     * @param state RecyclerViewの状態, extraLayoutSpace: IntArray
     */
    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        // Two content widths, e.g. 300 px gives 600 px laid out beyond each edge.
        val extraSpace = contentWidth * 2

        extraLayoutSpace[0] = extraSpace
        // Index 0 is the start side, 1 the end side; both get equal space.
        extraLayoutSpace[1] = extraLayoutSpace[0]
    }
}
