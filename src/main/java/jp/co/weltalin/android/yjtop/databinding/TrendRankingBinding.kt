/*
 * Inflates trend_ranking and resolves its list and page indicator. Both field names differ from
 * the layout ids they read, so search by id when changing the layout.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.carousel.CirclePageIndicator

/** View binding of layout trend_ranking, written by hand. */
class TrendRankingBinding private constructor(private val rootView: View) : ViewBinding {

    val recyclerView: RecyclerView = rootView.findViewById(R.id.trend_ranking_list)
    val indicator: CirclePageIndicator = rootView.findViewById(R.id.trend_ranking_indicator)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The inflater always gets false for attach. The view joins parent afterwards only if
         * attachToParent is true and parent is not null.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): TrendRankingBinding =
            TrendRankingBinding(inflater.inflate(R.layout.trend_ranking, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
