package jp.co.weltalin.android.yjtop.stream2

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A gap after a block of rows: the rows whose view types lie from [getSeparatorTop] to
 * [getSeparatorBottom] are followed by a gap before the next row of another type.
 */
abstract class SeparatorDecoration(context: Context?, isTablet: Boolean) : RecyclerView.ItemDecoration() {

    private val gap = ((if (isTablet) 12 else 8) * (context?.resources?.displayMetrics?.density ?: 1f)).toInt()

    abstract fun getSeparatorTop(): Int

    abstract fun getSeparatorBottom(): Int

    private fun inBlock(viewType: Int) = viewType in getSeparatorTop()..getSeparatorBottom()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        val position = parent.getChildAdapterPosition(view)
        if (position <= 0 || position >= adapter.itemCount) return
        if (inBlock(adapter.getItemViewType(position - 1)) && !inBlock(adapter.getItemViewType(position))) outRect.top = gap
    }
}
