/*
 * Keeps a single list of words plus a flag saying whether that list is history or suggestions.
 * `setHistories` and `setSuggests` replace the whole list and redraw it. Taps on a row go to
 * `Listener`: a history word calls `onHistoryItemClick`, a suggestion calls
 * `onAssistSuggestClick`, the arrow calls `onSuggestionAutofill`, and the extra last row calls
 * `onHistoryResetRequested`.
 */
package jp.co.weltalin.android.yjtop.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.SearchHistory
import jp.co.weltalin.android.yjtop.domain.model.SearchSuggest

/**
 * The list of the vertical search screen: the history (with a last row that clears it) while the
 * box is empty, the suggestions for the typed text otherwise. A row's arrow puts its word into the box.
 */
class SearchSuggestAdapter(private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onHistoryResetRequested()
        fun onHistoryItemClick(term: String, position: Int)
        fun onSuggestionAutofill(term: String)
        fun onAssistSuggestClick(term: String, position: Int)
    }

    private var words: List<String> = emptyList()
    private var showingHistory = false

    fun setHistories(histories: List<SearchHistory>) = show(histories.map { it.query }, history = true)

    fun setSuggests(suggests: List<SearchSuggest>) = show(suggests.map { it.suggestQuery }, history = false)

    /**
     * Does nothing while suggestions are shown, so clearing the history never empties a suggestion
     * list.
     */
    fun clearHistories() {
        if (showingHistory) show(emptyList(), history = true)
    }

    /**
     * The whole list is replaced, so every row is rebound rather than computing a diff.
     */
    @android.annotation.SuppressLint("NotifyDataSetChanged")
    private fun show(words: List<String>, history: Boolean) {
        this.words = words
        showingHistory = history
        notifyDataSetChanged()
    }

    /**
     * The reset row is counted only for a non-empty history. With 3 histories there are 4 rows and
     * position 3 is the reset row; 0 histories give 0 rows; 3 suggestions give 3 rows.
     */
    override fun getItemCount() = words.size + if (showingHistory && words.isNotEmpty()) 1 else 0

    /**
     * The only position past the words is `words.size`, which exists only when the reset row is
     * counted.
     */
    override fun getItemViewType(position: Int) = if (position < words.size) TYPE_WORD else TYPE_RESET

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == TYPE_WORD) R.layout.search_suggest_item else R.layout.search_history_reset_item
        // The holder has no fields of its own; its views are looked up on each bind.
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        // The reset row has no text to set; it only gets its tap handler.
        if (getItemViewType(position) == TYPE_RESET) {
            view.setOnClickListener { listener.onHistoryResetRequested() }
            return
        }
        // The word and position are captured at bind time, so a tap reports the row as it was when
        // last bound.
        val word = words[position]
        view.findViewById<TextView>(R.id.search_suggest_text).text = word
        view.setOnClickListener {
            if (showingHistory) listener.onHistoryItemClick(word, position) else listener.onAssistSuggestClick(word, position)
        }
        view.findViewById<View>(R.id.search_suggest_autofill).setOnClickListener { listener.onSuggestionAutofill(word) }
    }

    private companion object {
        const val TYPE_WORD = 0
        const val TYPE_RESET = 1
    }
}
