/*
 * Holds the link row over the follow feed. create inflates it, and setListener routes each link's
 * tap straight to the listener. The remaining setters toggle visibilities or sizes that persist on
 * the holder until they are called again. None of them is part of a bind, so the border, the list
 * link and the text size each need setting whenever the holder is shown at a new position.
 */
package jp.co.weltalin.android.yjtop.follow.view

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType

/**
 * The links over the follow feed: the followed themes' list and the theme search. Over the guide page (no followed
 * theme yet) only the search shows.
 */
class FollowListLinkViewHolder private constructor(view: View) : RecyclerView.ViewHolder(view) {

    interface FollowListLinkListener {
        fun onSearchLinkClick()
        fun onFollowListLinkClick()
    }

    private val followList: TextView = view.findViewById(R.id.follow_link_list)
    private val search: TextView = view.findViewById(R.id.follow_link_search)
    private val border: View = view.findViewById(R.id.follow_link_border)

    fun setListener(listener: FollowListLinkListener) {
        // Each call replaces the previous click listeners on both links rather than adding to
        // them.
        followList.setOnClickListener { listener.onFollowListLinkClick() }
        search.setOnClickListener { listener.onSearchLinkClick() }
    }

    fun setHasHtmlItem(hasHtmlItem: Boolean) {
        // true hides only the followed-list link with GONE, leaving the search link untouched;
        // false shows it again.
        followList.visibility = if (hasHtmlItem) View.GONE else View.VISIBLE
    }

    /** The first row of the list draws no border above it. */
    fun applyFirstPosition() {
        border.visibility = View.GONE
    }

    fun applyNonFirstPosition() {
        border.visibility = View.VISIBLE
    }

    fun setFontSize(type: FontSizeType, isTablet: Boolean) {
        // Both links share one size, the dimension in pixels times the type's scale, applied as
        // raw pixels.
        val size = itemView.resources.getDimension(R.dimen.follow_link_text_size) * type.getScale(isTablet)
        followList.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        search.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    fun getPrimaryLinkView(): View = followList

    fun getSecondaryLinkView(): View = search

    companion object {
        @JvmStatic
        fun create(inflater: LayoutInflater, parent: ViewGroup) =
            FollowListLinkViewHolder(inflater.inflate(R.layout.follow_link_row, parent, false))
    }
}
