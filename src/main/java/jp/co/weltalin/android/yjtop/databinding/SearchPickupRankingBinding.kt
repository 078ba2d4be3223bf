/*
 * Wraps an inflated search_pickup_ranking view and resolves its count text and list once, in the
 * constructor.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout search_pickup_ranking, written by hand. */
class SearchPickupRankingBinding private constructor(private val rootView: View) : ViewBinding {

    val countText: TextView = rootView.findViewById(R.id.count_text)

    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The constructor is private, so bind is the only way to make one. It does not inflate
         * anything, so the caller must pass a view that is already inflated.
         */
        @JvmStatic
        fun bind(view: View) = SearchPickupRankingBinding(view)
    }
}
