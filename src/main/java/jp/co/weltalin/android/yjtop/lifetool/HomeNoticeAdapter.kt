/*
 * Shows the home notices as a horizontal list of ListItem rows. Each HomeNoticeItem is bound by
 * HomeNoticeViewHolder, and the AssistTab row opens the notice list. Whenever ListAdapter settles
 * a new list, the listener builds one LinkGroup per row from it. The adapter then hands the whole
 * set over once, and hands each row its group as it binds. The groups are matched to rows by
 * position, so createLinkGroups must return them in row order.
 */
package jp.co.weltalin.android.yjtop.lifetool

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.HomeNotice
import jp.co.weltalin.android.yjtop.servicelogger.LinkGroup

/**
 * The home notices in a row: one [HomeNoticeViewHolder] per notice, then the tab that opens the notice list.
 * The links of a new list are handed to the listener once ([HomeNoticeAdapterListener.onLinksReady]), again
 * after [resetViewLogs]; each bound row hands on its own links.
 */
class HomeNoticeAdapter(
    private val listener: HomeNoticeAdapterListener
) : ListAdapter<ListItem, RecyclerView.ViewHolder>(DIFF) {

    interface HomeNoticeAdapterListener {
        fun onBindLinks(holder: RecyclerView.ViewHolder, links: LinkGroup)
        fun onLinksReady(linkGroups: List<LinkGroup>)
        fun createLinkGroups(items: List<ListItem>): List<LinkGroup>
        fun onClickList()
        fun onClickHomeNotice(homeNoticeItem: HomeNotice.Item, position: Int)
    }

    /**
     * Indexed like the current list, so row n's links are linkGroups[n]. It stays empty until the
     * first list arrives.
     */
    private var linkGroups: List<LinkGroup> = emptyList()
    /**
     * Keeps onLinksReady to one call per list. Only a new list or resetViewLogs clears it.
     */
    private var linksSent = false

    /**
     * ListAdapter calls this once the diff has been applied. The groups are rebuilt from the new
     * list and the flag is cleared, so the new list's links go out even if the old list's were
     * sent. For an empty list nothing is sent and the flag stays false.
     */
    override fun onCurrentListChanged(previousList: MutableList<ListItem>, currentList: MutableList<ListItem>) {
        linkGroups = listener.createLinkGroups(currentList)
        linksSent = false
        sendLinks()
    }

    /** The rows' links are handed on again (the view tracking started over). */
    fun resetViewLogs() {
        linksSent = false
        sendLinks()
    }

    /**
     * Sends only when there are groups and they haven't gone out yet. For example, two
     * resetViewLogs calls in a row each send the same groups once.
     */
    private fun sendLinks() {
        if (!linksSent && linkGroups.isNotEmpty()) {
            linksSent = true
            listener.onLinksReady(linkGroups)
        }
    }

    /**
     * The view type picks the holder in onCreateViewHolder, and onBindViewHolder casts on that
     * basis.
     */
    override fun getItemViewType(position: Int): Int = if (getItem(position) is AssistTab) TYPE_LIST else TYPE_NOTICE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_LIST) {
            // An anonymous holder with no state of its own. Its click listener is set each time it
            // binds.
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.home_notice_list_tab, parent, false)
            ) {}
        } else {
            HomeNoticeViewHolder.create(LayoutInflater.from(parent.context), parent)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any other kind of ListItem gets no content or click, but still gets its links below.
        when (val item = getItem(position)) {
            is HomeNoticeItem -> (holder as HomeNoticeViewHolder).bind(item, listener, position)
            AssistTab -> holder.itemView.setOnClickListener { listener.onClickList() }
        }
        // A row at or past the end of linkGroups gets no links.
        linkGroups.getOrNull(position)?.let { listener.onBindLinks(holder, it) }
    }

    private companion object {
        const val TYPE_NOTICE = 0
        const val TYPE_LIST = 1

        val DIFF = object : DiffUtil.ItemCallback<ListItem>() {
            // Notices count as the same row when their puid matches, so a changed notice is
            // updated in place instead of being removed and re-added. Any other row matches only
            // the very same instance.
            override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean =
                oldItem === newItem || (oldItem is HomeNoticeItem && newItem is HomeNoticeItem && oldItem.item.puid == newItem.item.puid)

            // Uses equals. A row whose item is equal to the old one is not rebound.
            override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean = oldItem == newItem
        }
    }
}
