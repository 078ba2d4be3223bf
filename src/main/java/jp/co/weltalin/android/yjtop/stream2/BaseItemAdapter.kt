package jp.co.weltalin.android.yjtop.stream2

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.servicelogger.LinkGroup

/**
 * A feed list's adapter: its rows come from [getItem]/[getContentItemCount]; each row's links (see
 * [getLinkList]) are bound to its holder when the row is bound.
 */
abstract class BaseItemAdapter(@Suppress("UNUSED_PARAMETER") options: Options) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** The list's options as its module gives them (the lists here set none). */
    class Options

    abstract fun getItem(position: Int): Any?

    abstract fun getContentItemCount(): Int

    override fun getItemCount(): Int = getContentItemCount()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        throw IllegalArgumentException("view type $viewType")

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        getLinkList().getOrNull(position)?.let { bindLinks(holder, it) }
    }

    open fun getLinkList(): List<LinkGroup> = emptyList()

    open fun bindLinks(holder: RecyclerView.ViewHolder, links: LinkGroup) = Unit

    fun isLastPosition(position: Int): Boolean = position == getContentItemCount() - 1

    /** The list's load state (loading, empty, failed, end): its footer row is not in the tree, so nothing is drawn. */
    open fun setFooterState(state: Int) = Unit

    open fun onResume() = Unit

    open fun onPause() = Unit

    /** The page was shown to or hidden from the user. */
    open fun onUserVisibleHintChanged() = Unit

    /** The rows changed ([updateSession]: a new timeline rather than a row taken off). */
    open fun onContentsUpdated(updateSession: Boolean) = Unit
}
