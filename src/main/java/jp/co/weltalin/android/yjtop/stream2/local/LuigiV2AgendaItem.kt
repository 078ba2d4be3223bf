/*
 * Wraps one agenda entry as an adapter item that binds it into an AgendaViewHolder. It wires
 * clicks back to the view and asks the presenter for the entry's state each time it binds.
 * Equality and hashing depend only on the agenda, so two items holding equal agendas count as the
 * same item.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import jp.co.weltalin.android.yjtop.domain.model.LuigiV2

class LuigiV2AgendaItem(val agenda: LuigiV2.Agenda, private val view: AgendaView, private val presenter: AgendaPresenter) : adapter.Item<AgendaViewHolder> {

    override fun equals(other: Any?): Boolean {
        // Any object of a different type, or null, is never equal to this item.
        val that = other as? LuigiV2AgendaItem ?: return false
        return this.agenda == that.agenda
    }

    override fun hashCode(): Int {
        return agenda.hashCode()
    }

    override fun getViewType(): Int {
        return 15
    }

    override fun bindPartial(holder: AgendaViewHolder, position: Int) {
        super.bindPartial(holder, position)
    }

    override fun bind(holder: AgendaViewHolder) {
        holder.bindAgenda(agenda)
        holder.setOnAgendaClick { view.onAgendaClick(this) }
        // The state is read from the presenter on every bind, not kept in the item.
        holder.setAgendaState(presenter.getAgendaState(this))
        holder.setOnSecondaryClick { view.onSecondaryClick() }
    }
}
