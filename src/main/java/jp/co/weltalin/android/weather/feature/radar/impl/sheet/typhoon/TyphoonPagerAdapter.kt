/*
 * Pages for the typhoon sheet, built from a list of typhoon details. submitItems replaces the list
 * and moves the selection to where the selected typhoon now stands. While the adapter is attached
 * to a ViewPager2, a page callback records each swiped-to page as the new selection. Item ids come
 * from each typhoon id's hash, so FragmentStateAdapter can keep fragments for typhoons still
 * listed.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet.typhoon

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import jp.co.weltalin.android.weather.feature.radar.impl.model.TyphoonInfo

/**
 * The typhoon sheet's pages: one [TyphoonPageFragment] per typhoon. The selection follows the
 * typhoon (by id) across new lists: after [submitItems] [selectedIndex] is where the selected
 * typhoon now stands, the first page when it is gone, -1 for no pages.
 */
class TyphoonPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    private var items: List<TyphoonInfo.TyphoonDetail> = emptyList()
    /**
     * Survives list replacements, so the selection can follow the typhoon.
     */
    private var selectedId: String? = null

    var selectedIndex: Int = -1
        private set

    fun submitItems(details: List<TyphoonInfo.TyphoonDetail>) {
        items = details
        selectedIndex = when {
            details.isEmpty() -> -1
            else -> details.indexOfFirst { it.id == selectedId }.coerceAtLeast(0)
        }
        // On an empty list this is null, so nothing stays selected.
        selectedId = details.getOrNull(selectedIndex)?.id
        notifyDataSetChanged()
    }

    fun detailAt(position: Int): TyphoonInfo.TyphoonDetail = items[position]

    override fun getItemCount(): Int = items.size

    override fun createFragment(position: Int): Fragment = TyphoonPageFragment.create(items[position])

    /**
     * containsItem must use the same hash so that restored fragments match their typhoons.
     */
    override fun getItemId(position: Int): Long = items[position].id.hashCode().toLong()

    override fun containsItem(itemId: Long): Boolean = items.any { it.id.hashCode().toLong() == itemId }

    private var pager: ViewPager2? = null

    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // Ignores positions outside the current list.
            if (position in items.indices) {
                selectedIndex = position
                selectedId = items[position].id
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The callback is registered only when the RecyclerView's parent is a ViewPager2.
        pager = (recyclerView.parent as? ViewPager2)?.also { it.registerOnPageChangeCallback(pageCallback) }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        pager?.unregisterOnPageChangeCallback(pageCallback)
        pager = null
        super.onDetachedFromRecyclerView(recyclerView)
    }
}
