/*
 * Makes a linear RecyclerView layout manager request extra off-screen layout space sized from card
 * width, gap, edge margin and screen width. When any of these is missing, it uses the default
 * extra space.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.common.display.DisplayUtils
import jp.co.weltalin.android.yjtop.R

class FollowStockLayoutManager(
    private val context: Context?,
    orientation: Int,
) : LinearLayoutManager(context, orientation, false) {

    /**
     * Each value is null without a context; any null falls back to the default at the checks
     * below.
     */
    private val itemSize = context?.resources?.getDimensionPixelSize(R.dimen.card_url_width)
    private val itemGap = context?.resources?.getDimensionPixelSize(R.dimen.card_url_gap)
    private val screenWidth = if (context != null) DisplayUtils.getScreenWidth() else null
    private val edgeMargin = context?.resources?.getDimensionPixelSize(R.dimen.item_margin)

    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        context ?: return super.calculateExtraLayoutSpace(state, extraLayoutSpace)
        itemSize ?: return super.calculateExtraLayoutSpace(state, extraLayoutSpace)
        itemGap ?: return super.calculateExtraLayoutSpace(state, extraLayoutSpace)
        screenWidth ?: return super.calculateExtraLayoutSpace(state, extraLayoutSpace)
        edgeMargin ?: return super.calculateExtraLayoutSpace(state, extraLayoutSpace)

        // Leftover pixels after fitting whole card-plus-gap slots; with screen 1080, gap 16 and
        // card 300, 1048 % 316 is 100.
        val remainingMargin = (screenWidth - (2 * itemGap)) % (itemSize + itemGap)
        // With edge margin 24 in that example, need is 300 + 24 - 100 = 224.
        val need = itemSize + edgeMargin - remainingMargin

        if (need < 0) {
            super.calculateExtraLayoutSpace(state, extraLayoutSpace)
            return
        }

        // Index 0 is the start side and index 1 the end side, giving 324 and 224 in the example.
        extraLayoutSpace[0] = itemSize + edgeMargin
        extraLayoutSpace[1] = need
    }

}
