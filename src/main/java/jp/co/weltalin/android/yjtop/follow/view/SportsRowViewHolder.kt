package jp.co.weltalin.android.yjtop.follow.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R

/**
 * The sports card rows of a follow list (a game's score, a day's results, a team's ranking): the card's
 * title, its lines and the theme link. A tap on the card and on the theme link go to [onClick] and
 * [onActionClick].
 */
abstract class SportsRowViewHolder<T> protected constructor(view: View) : RecyclerView.ViewHolder(view) {

    private val title: TextView = view.findViewById(R.id.follow_sports_title)
    private val lines: TextView = view.findViewById(R.id.follow_sports_lines)
    private val theme: TextView = view.findViewById(R.id.follow_sports_theme)
    private var item: T? = null

    init {
        view.setOnClickListener { item?.let(::onClick) }
        theme.setOnClickListener { item?.let(::onActionClick) }
    }

    fun getContentView(): View = itemView

    fun getThemeLinkView(): View = theme

    protected abstract fun onClick(item: T)

    protected abstract fun onActionClick(item: T)

    protected fun show(item: T, title: String, lines: String, themeName: String, showThemeLink: Boolean) {
        this.item = item
        this.title.text = title
        this.lines.text = lines
        theme.text = themeName
        theme.visibility = if (showThemeLink) View.VISIBLE else View.GONE
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): View = inflater.inflate(R.layout.follow_sports_row, parent, false)
    }
}
