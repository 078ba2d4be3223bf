/*
 * Binds one Luigi agenda into a LinkHolder with the fixed view type 16, and routes its primary and
 * secondary clicks to the host.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import jp.co.weltalin.android.yjtop.stream2.ListItem
import jp.co.weltalin.android.yjtop.domain.model.Luigi

class LuigiAgendaItem(
    val agenda: Luigi.Agenda,
    private val view: AdapterHost,
    private val presenter: LocalItemSource,
): ListItem<LinkHolder> {

    override fun viewType(): Int = 16

    override fun bind(viewHolder: LinkHolder) {
        viewHolder.bindAgenda(agenda)
        viewHolder.setOnItemClick { view.onAgendaRemoved(this) }
        // The presenter decides whether this entry is the last Luigi item, and that answer sets
        // the holder's agenda status.
        viewHolder.setAgendaStatus(presenter.isLastLuigiItem(this))
        // The secondary click ignores which agenda was bound and calls the host's
        // onFirstItemRemoved.
        viewHolder.setOnSecondaryClick { view.onFirstItemRemoved() }
    }

    override fun equals(other: Any?): Boolean {
        val o = other as? LuigiAgendaItem ?: return false
        return agenda == o.agenda
    }

    override fun hashCode(): Int = agenda.hashCode()
}
