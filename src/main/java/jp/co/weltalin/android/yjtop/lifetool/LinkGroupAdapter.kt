package jp.co.weltalin.android.yjtop.lifetool

import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.servicelogger.LinkGroup

/**
 * A list adapter whose rows each show a [LinkGroup]: [refreshLinkGroups] hands the groups of all rows on
 * ([submitLinkGroups]); a row shown on screen hands on its own group ([bindLinkGroups]).
 */
abstract class LinkGroupAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    abstract fun buildLinkGroups(): List<LinkGroup>

    abstract fun submitLinkGroups(linkGroups: List<LinkGroup>)

    abstract fun bindLinkGroups(holder: RecyclerView.ViewHolder, links: LinkGroup)

    fun refreshLinkGroups() = submitLinkGroups(buildLinkGroups())

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        buildLinkGroups().getOrNull(holder.bindingAdapterPosition)?.let { bindLinkGroups(holder, it) }
    }
}
