/*
 * Adapts a list of browser history entries into a RecyclerView, where each entry is shown as
 * either a section header or a clickable item row. While the loading flag is set, the list shows a
 * single loading row, and when the list is empty it shows a single "no history" message row.
 * setHistories and setLoading are the two ways to change state, and each one refreshes the whole
 * list. The same view type is used for counting, creating and binding rows, so getItemCount,
 * getItemViewType and onBindViewHolder must agree on the loading and empty cases.
 */
package jp.co.weltalin.android.yjtop.favorites.history

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.BrowserHistory

@SuppressLint("NotifyDataSetChanged")
class BrowserHistoryAdapter(
    private val onItemClickListener: OnItemClickListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds a private copy taken in setHistories, so later changes to the caller's list do not
     * show here until setHistories is called again.
     */
    private var histories = listOf<BrowserHistory>()
    /**
     * Starts as true, so a loading row is shown until the first setHistories call.
     */
    private var loading = true

    /**
     * Only valid when histories is non-empty, because getItemViewType checks this before it ever
     * calls here.
     */
    private fun isSectionAt(position: Int): Boolean {
        val history = histories[position]
        return history.isSection
    }

    fun isLoading(): Boolean {
        return this.loading
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
        this.notifyDataSetChanged()
    }

    fun setHistories(histories: List<BrowserHistory>) {
        // Setting histories always ends the loading state, even when the list is empty. An empty
        // list then shows the message row.
        this.loading = false
        this.histories = histories.toList()
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Loading and empty each take one placeholder row, so the count is 1 in both cases, not 0.
        return if (isLoading() || isEmpty()) 1 else histories.size
    }

    override fun getItemViewType(position: Int): Int {
        // Loading is checked before empty, so an empty list that is still loading shows the
        // spinner and not the message.
        return when {
            isLoading() -> ViewType.LOADING.ordinal
            isEmpty() -> ViewType.EMPTY.ordinal
            isSectionAt(position) -> ViewType.SECTION.ordinal
            else -> ViewType.ITEM.ordinal
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading and empty rows have no data to bind: the message row sets its text when it is
        // constructed.
        when (getItemViewType(position)) {
            ViewType.SECTION.ordinal -> {
                (holder as SectionViewHolder).bind(histories[position])
            }
            ViewType.ITEM.ordinal -> {
                (holder as ItemViewHolder).bind(histories[position], position == histories.size - 1)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewType.LOADING.ordinal -> LoadingViewHolder.create(parent)
            ViewType.EMPTY.ordinal -> MessageViewHolder.create(parent, R.string.message_no_history)
            ViewType.SECTION.ordinal -> SectionViewHolder.create(parent)
            ViewType.ITEM.ordinal -> ItemViewHolder.create(parent, onItemClickListener)
            else -> LoadingViewHolder.create(parent)
        }
    }

    fun isEmpty(): Boolean {
        return histories.isEmpty()
    }

    interface OnItemClickListener {

        fun onItemClick(view: View, history: BrowserHistory)
    }

    class SectionViewHolder private constructor(view: View) : RecyclerView.ViewHolder(view) {

        private val titleView = view.findViewById<TextView>(R.id.section_title)

        companion object {

            fun create(parent: ViewGroup): SectionViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_browser_history_section, parent, false)
                return SectionViewHolder(view)
            }
        }

        fun bind(data: BrowserHistory) {
            titleView.text = data.title
        }
    }

    class ItemViewHolder private constructor(
        view: View,
        private val listener: OnItemClickListener,
    ) : RecyclerView.ViewHolder(view) {

        private val titleView = view.findViewById<TextView>(R.id.title)
        private val urlView = view.findViewById<TextView>(R.id.url)
        private val topDivider = view.findViewById<View>(R.id.top_divider)
        private val bottomDivider = view.findViewById<View>(R.id.bottom_divider)

        companion object {
            fun create(parent: ViewGroup, onItemClickListener: OnItemClickListener): ItemViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_browser_history, parent, false)
                return ItemViewHolder(view, onItemClickListener)
            }
        }

        fun bind(data: BrowserHistory, isTail: Boolean) {
            titleView.text = data.title
            urlView.text = data.url
            // The two dividers swap: non-tail rows show only the top divider, and the tail row
            // shows only the bottom one, which closes the list.
            topDivider.visibility = if (isTail) View.GONE else View.VISIBLE
            bottomDivider.visibility = if (isTail) View.VISIBLE else View.GONE
            // The listener is set again on every bind, so a recycled holder reports the entry it
            // now shows and not an earlier one.
            itemView.setOnClickListener { view -> listener.onItemClick(view, data) }
        }
    }

    class MessageViewHolder private constructor(view: View, message: Int) : RecyclerView.ViewHolder(view) {

        private val messageView = view.findViewById<TextView>(R.id.recommend_message)

        companion object {
            fun create(parent: ViewGroup, message: Int): MessageViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_browser_history_message, parent, false)
                return MessageViewHolder(view, message)
            }
        }

        init {
            messageView.setText(message)
        }
    }

    class LoadingViewHolder private constructor(view: View) : RecyclerView.ViewHolder(view) {

        companion object {
            fun create(parent: ViewGroup): LoadingViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_browser_history_loading, parent, false)
                return LoadingViewHolder(view)
            }
        }
    }

    /**
     * The ordinals are used as the adapter's view type integers. Creating and binding both compare
     * against the same ordinals, so reordering the entries stays consistent.
     */
    enum class ViewType {
        LOADING,
        EMPTY,
        SECTION,
        ITEM,
    }
}
