/*
 * Builds the follow module's row by hand inside one container. Each bind empties the container,
 * then inflates a name line for every entity, one view per card chosen by the card entry's type,
 * and an optional completion card. Every view is inflated without attaching and then added in
 * turn, so the screen order follows the model's order. Taps and long presses go straight to the
 * CarouselView passed to bind.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.FollowStock
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntry
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryArticle
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryEdit
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntrySportsGameDetail
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder
import jp.co.weltalin.android.yjtop.stream2.all.view.EditActionListener
import jp.co.weltalin.android.yjtop.stream2.all.view.FollowStockEntryEditLargeView
import jp.co.weltalin.android.yjtop.stream2.all.view.FollowStockEntrySportsGameDetailView
import jp.co.weltalin.android.yjtop.stream2.all.view.StreamEntryView

/**
 * The follow module's row: each entity (a followed theme, or the summary) by its name, which opens the follow tab, then
 * its cards (an article or video article, an editorial, a game's score; another entry as its title's link) and, while
 * it has fewer than four, the completion card.
 */
class FollowStockViewHolder(itemView: View) : BaseFeedViewHolder(itemView) {

    private val lines: LinearLayout = itemView.findViewById(R.id.stb_lines)

    fun bind(followStock: FollowStock, view: CarouselView) {
        // Holders are reused for other rows, so without this each bind would stack new views under
        // the old ones.
        lines.removeAllViews()
        val inflater = LayoutInflater.from(itemView.context)
        followStock.entity.forEach { entity ->
            val line = inflater.inflate(R.layout.list_item_all_feed_stb_line, lines, false) as TextView
            line.text = entity.name
            // The tap carries no entity, so every name line leads to the same handler.
            line.setOnClickListener { view.onFollowStockMoreClick() }
            lines.addView(line)
            // Only an entity's first card gets false for the border flag: three cards get false,
            // true, true. The entity's index is passed along for the long-press menus.
            entity.card.forEachIndexed { index, card -> lines.addView(card(inflater, card.entry, entity.entityIndex, index > 0, view)) }
            if (entity.needCompletion()) lines.addView(inflater.inflate(R.layout.follow_stock_entry_completion, lines, false))
        }
    }

    /**
     * Each cast assumes the inflated layout's root is the named view class, and a mismatched
     * layout throws ClassCastException here.
     */
    private fun card(inflater: LayoutInflater, entry: FollowStockEntry, entityIndex: Int, hasBorder: Boolean, view: CarouselView): View = when (entry) {
        is FollowStockEntryArticle -> (inflater.inflate(
            if (entry.hasVideo) R.layout.follow_stock_entry_video_article else R.layout.follow_stock_entry_article, lines, false
        ) as StreamEntryView).apply {
            bind(entry.title, entry.media.name, entry.url, entry.image?.url)
            setBorderVisible(hasBorder)
            setOnClickListener { view.onFollowStockArticleClick(entry) }
            // Returning true consumes the long press, so Android does not also deliver a click for
            // it.
            setOnLongClickListener { view.onFollowStockArticleMenu(entry, entityIndex); true }
        }
        is FollowStockEntryEdit -> (inflater.inflate(R.layout.follow_stock_entry_edit_large, lines, false) as FollowStockEntryEditLargeView).apply {
            setListener(object : EditActionListener {
                override fun onItemClick(edit: FollowStockEntryEdit) = view.onFollowStockEditClick()
                override fun onItemLongClick(edit: FollowStockEntryEdit) = view.onFollowStockEditMenu(edit, entityIndex)
            })
            bind(entry)
            // Edit cards use the same flag for their thumbnail, so an entity's first edit card
            // shows none.
            setThumbnailVisible(hasBorder)
        }
        is FollowStockEntrySportsGameDetail -> (inflater.inflate(R.layout.follow_stock_entry_sports_game_detail, lines, false) as FollowStockEntrySportsGameDetailView).apply {
            setOnOnSportsGameDetailClickListener(object : FollowStockEntrySportsGameDetailView.SportsGameDetailClickListener {
                override fun onDetailClick(data: FollowStockEntrySportsGameDetail) = view.onSportsGameClick(data)
            })
            bind(entry)
        }
        else -> (inflater.inflate(R.layout.list_item_all_feed_stb_line, lines, false) as TextView).apply {
            text = entry.title
            setOnClickListener { view.onFollowStockLinkClick(entry.url) }
        }
    }

    companion object {
        /**
         * Reuses the cross-use slot row's layout. That layout must contain stb_lines, or the
         * property initializer fails when the holder is built.
         */
        fun create(parent: ViewGroup) = FollowStockViewHolder(StbViewHolder.inflate(parent))
    }
}
