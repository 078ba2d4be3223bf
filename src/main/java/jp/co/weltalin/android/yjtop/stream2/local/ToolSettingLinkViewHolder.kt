package jp.co.weltalin.android.yjtop.stream2.local

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.Luigi
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder

/** A row with a link and a "more" button (the area's question agendas). */
interface LinkHolder {
    fun moreView(): View
    fun bindAgenda(agenda: Luigi.Agenda)
    fun setOnItemClick(onClick: () -> Unit)
    /** [hasMore]: the row is the last one shown while more wait (its "more" button shows). */
    fun setAgendaStatus(hasMore: Boolean)
    fun setOnSecondaryClick(onClick: () -> Unit)
}

/** The agenda row of the local list: its title and answer count; the last shown one offers the others. */
class ToolSettingLinkViewHolder(itemView: View) : BaseFeedViewHolder(itemView), LinkHolder {

    private val titleView: TextView = itemView.findViewById(R.id.local_agenda_title)
    private val answersView: TextView = itemView.findViewById(R.id.local_agenda_answers)
    private val moreView: View = itemView.findViewById(R.id.local_agenda_more)

    override fun moreView(): View = moreView

    override fun bindAgenda(agenda: Luigi.Agenda) {
        titleView.text = agenda.title
        answersView.text = itemView.resources.getString(R.string.local_agenda_answers, agenda.answerCount)
    }

    override fun setOnItemClick(onClick: () -> Unit) = itemView.setOnClickListener { onClick() }

    override fun setAgendaStatus(hasMore: Boolean) {
        moreView.visibility = if (hasMore) View.VISIBLE else View.GONE
    }

    override fun setOnSecondaryClick(onClick: () -> Unit) = moreView.setOnClickListener { onClick() }

    companion object {
        fun create(parent: ViewGroup) =
            ToolSettingLinkViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.stream_local_agenda, parent, false))
    }
}
