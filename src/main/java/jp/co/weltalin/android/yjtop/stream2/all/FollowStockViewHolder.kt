package jp.co.weltalin.android.yjtop.stream2.all

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder

/** The follow module's row: one line per theme. */
class FollowStockViewHolder(itemView: View) : BaseFeedViewHolder(itemView) {

    private val lines: LinearLayout = itemView.findViewById(R.id.stb_lines)

    fun bind(names: List<String>, onClick: () -> Unit) {
        lines.removeAllViews()
        names.forEach { name ->
            val line = LayoutInflater.from(itemView.context).inflate(R.layout.list_item_all_feed_stb_line, lines, false) as TextView
            line.text = name
            line.setOnClickListener { onClick() }
            lines.addView(line)
        }
    }

    companion object {
        fun create(parent: ViewGroup) = FollowStockViewHolder(StbViewHolder.inflate(parent))
    }
}
