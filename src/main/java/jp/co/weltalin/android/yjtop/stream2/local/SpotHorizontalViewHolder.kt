/*
 * Row that shows spots in a nested horizontal RecyclerView. The list is configured once per
 * holder, while bindSpots installs a fresh adapter on each bind. changeFontSize stores font
 * settings on that adapter, which applies them to each spot holder as it binds. Click and holder
 * callbacks pass through the adapter unchanged.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.LocalSpot
import jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener
import jp.co.weltalin.android.yjtop.stream2.all.HorizontalItemAnimator
import listitem.StreamItemViewHolder
import viewbinding.SpotHorizontalBinding

class SpotHorizontalViewHolder(
    private val binding: SpotHorizontalBinding
) : StreamItemViewHolder(binding.root), FontSizeChangeListener {

    /**
     * Setup runs once per holder, so a recycled row keeps its layout manager and spacing and only
     * the adapter changes.
     */
    init {
        val recyclerView = binding.recyclerView

        recyclerView.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        recyclerView.h(HorizontalSpacingDecoration(itemView.context.resources.getDimensionPixelSize(R.dimen.margin_medium)))
        recyclerView.k(HorizontalItemAnimator())
        recyclerView.isNestedScrollingEnabled = false
    }

    fun bindSpots(
        spotList: List<LocalSpot.Spot>,
        onSpotClick: (index: Int) -> Unit,
        onSpotMiddleViewAttachedToWindow: (middleItemViewHolder: SpotItemViewHolder) -> Unit
    ) {
        // Each bind creates a new adapter, which starts at DEFAULT and non-bold until
        // changeFontSize is called again.
        binding.recyclerView.adapter = SpotHorizontalAdapter(spotList, onSpotClick, onSpotMiddleViewAttachedToWindow)
    }

    override fun changeFontSize(type: FontSizeType, isBold: Boolean) {
        val spotHorizontalAdapter = (binding.recyclerView.adapter as? SpotHorizontalAdapter) ?: return
        // Returns when no spot adapter is set or the settings are unchanged, so v1 runs only when
        // type or boldness differs.
        if (spotHorizontalAdapter.fontSizeType == type && spotHorizontalAdapter.isBold == isBold) return

        spotHorizontalAdapter.fontSizeType = type
        spotHorizontalAdapter.isBold = isBold
        spotHorizontalAdapter.v1()
    }

    class SpotHorizontalAdapter(
        private val spotList: List<LocalSpot.Spot>,
        private val onSpotClick: (index: Int) -> Unit,
        private val onSpotHorizontalViewAttachedToWindow: (SpotItemViewHolder) -> Unit
    ) : RecyclerView.Adapter<SpotItemViewHolder>() {

        /**
         * These are read in onBindViewHolder, so a change reaches only holders bound after it.
         */
        var fontSizeType: FontSizeType = FontSizeType.DEFAULT
        var isBold: Boolean = false

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpotItemViewHolder {
            return SpotItemViewHolder.create(parent)
        }

        override fun getItemCount(): Int {
            return spotList.size
        }

        override fun onBindViewHolder(holder: SpotItemViewHolder, position: Int) {
            holder.bindSpot(spotList[position])
            // The lambda captures this bind's position, so the spot at position 2 reports index 2
            // until it is rebound.
            holder.setOnSpotClick { onSpotClick(position) }
            holder.changeFontSize(fontSizeType, isBold)
        }

        /**
         * Passes the holder to the callback given to bindSpots.
         */
        override fun K1(holder: SpotItemViewHolder) {
            onSpotHorizontalViewAttachedToWindow(holder)
        }
    }

    class HorizontalSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Views without a position, or in a list with no adapter, leave outRect untouched.
            val viewAdapterPosition = parent.j0(view)
            if (viewAdapterPosition == RecyclerView.NO_POSITION) return
            val adapter = parent.adapter ?: return
            // The last item gets no trailing spacing
            if (viewAdapterPosition == adapter.itemCount - 1) {
                outRect.set(0, 0, 0, 0)
            } else {
                // With three items and spacing 16, positions 0 and 1 get 16 pixels on the right
                // and position 2 gets none.
                outRect.set(0, 0, spacing, 0)
            }
        }
    }

    /**
     * Inflates the binding against parent without attaching it, as RecyclerView item views
     * require.
     */
    companion object Factory {
        fun create(parent: ViewGroup): SpotHorizontalViewHolder =
            SpotHorizontalViewHolder(
                SpotHorizontalBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
    }
}
