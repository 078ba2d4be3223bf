/*
 * Shows a paging state row. bind reads the state's type and toggles the spinner and the message
 * separately, so each type yields the spinner alone, a message alone, or neither.
 */
package jp.co.weltalin.android.yjtop.follow.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.follow.ThemeDetailBaseAdapter

/** The paging state row at the end of a theme's list: the spinner while a page loads, else its message. */
class StateViewHolder private constructor(view: View) : RecyclerView.ViewHolder(view) {

    private val progress: View = view.findViewById(R.id.follow_state_progress)
    private val message: TextView = view.findViewById(R.id.follow_state_message)

    fun bind(state: ThemeDetailBaseAdapter.State) {
        val type = state.type
        // Only LOADING shows the spinner.
        progress.visibility = if (type == ThemeDetailBaseAdapter.State.Type.LOADING) View.VISIBLE else View.GONE
        // 0 marks "no message": every type other than ERROR and NO_ARTICLES, LOADING included,
        // ends up hiding the message view.
        val text = when (type) {
            ThemeDetailBaseAdapter.State.Type.ERROR -> R.string.follow_detail_error
            ThemeDetailBaseAdapter.State.Type.NO_ARTICLES -> R.string.follow_detail_no_articles
            else -> 0
        }
        message.visibility = if (text == 0) View.GONE else View.VISIBLE
        // The text is set only for a real resource, because setText with id 0 would throw
        // Resources.NotFoundException.
        if (text != 0) message.setText(text)
    }

    companion object {
        @JvmStatic
        fun create(inflater: LayoutInflater, parent: ViewGroup) =
            StateViewHolder(inflater.inflate(R.layout.follow_state_row, parent, false))
    }
}
