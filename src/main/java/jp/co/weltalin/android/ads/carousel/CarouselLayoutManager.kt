package jp.co.weltalin.android.ads.carousel

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * カルーセル専用のLayoutManager拡張クラス
 *
 * 画面外に表示幅2つ分の追加レイアウト領域を確保する
 * @constructor
 *
 * @param context Context, orientation: Int, reverseLayout: Boolean, displayWidth: Int
 */
internal class CarouselLayoutManager(
    context: Context,
    orientation: Int,
    reverseLayout: Boolean,
    private val displayWidth: Int
) : LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * 追加レイアウト領域の設定
     *
     * @param state RecyclerViewの状態, extraLayoutSpace: IntArray
     */
    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        // Two display widths, e.g. 1080 px gives 2160 px laid out off screen on each side.
        val extraSpace = displayWidth * 2

        extraLayoutSpace[0] = extraSpace
        // Index 0 is start, 1 is end; equal values keep reverseLayout from changing the result.
        extraLayoutSpace[1] = extraLayoutSpace[0]
    }
}
