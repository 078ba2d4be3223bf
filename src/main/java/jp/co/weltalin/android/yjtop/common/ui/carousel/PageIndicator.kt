package jp.co.weltalin.android.yjtop.common.ui.carousel

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The marks of a paged list's pages under it ([CirclePageIndicator] draws them): how many pages there are and which one
 * shows. A pager tells it ([updatePages]); [attach] follows a list of one page an item as it changes and scrolls.
 */
abstract class PageIndicator(context: Context, attrs: AttributeSet?, defStyle: Int) : View(context, attrs, defStyle) {
    var pageNum = 0
        private set
    var currentPage = 0
        private set
    var hideOnlyOne = true
    val indicatorSize = (6 * resources.displayMetrics.density).toInt()
    val indicatorSpacing = (6 * resources.displayMetrics.density).toInt()
    var currentColor = Color.DKGRAY
    var nonCurrentColor = Color.LTGRAY

    fun updatePages(count: Int, position: Int) {
        pageNum = count
        currentPage = position
        invalidate()
    }

    fun attach(recyclerView: RecyclerView, page: Int) {
        val update = {
            val first = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: -1
            updatePages(recyclerView.adapter?.itemCount ?: 0, if (first >= 0) first else page)
        }
        recyclerView.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = update()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = update()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = update()
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = update()
        })
        updatePages(recyclerView.adapter?.itemCount ?: 0, page)
    }
}
