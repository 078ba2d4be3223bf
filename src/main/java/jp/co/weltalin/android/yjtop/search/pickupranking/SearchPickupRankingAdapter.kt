/*
 * Binds the pickup ranking words to rows that read "rank keyword". For example, index 0 with
 * "news" shows "1 news". setItems cuts the list down to the fragment's maximum and then redraws
 * every row.
 */
package jp.co.weltalin.android.yjtop.search.pickupranking

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R

/** The ranking's words with their rank, at most [SearchPickupRankingFragment.MAX_ITEM_COUNT]; a tapped word goes to its item's click. */
class SearchPickupRankingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<SearchPickupRankingItemModel> = emptyList()

    @android.annotation.SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<SearchPickupRankingItemModel>) {
        // take keeps at most MAX_ITEM_COUNT items from the front. A shorter list stays whole, and
        // an empty list shows no rows.
        this.items = items.take(SearchPickupRankingFragment.MAX_ITEM_COUNT)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_pickup_ranking_item, parent, false)) {}

    /**
     * The row's root view is cast to TextView, so the item layout must have a TextView as its
     * root, or binding throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as TextView).text = "${item.rank} ${item.keyword}"
        holder.itemView.setOnClickListener { item.onClick(item) }
    }
}
