package jp.co.weltalin.android.yjtop.pushlist

import androidx.recyclerview.widget.RecyclerView
import clicklog.ComposeClickLink
import jp.co.weltalin.android.yjtop.domain.model.LaundryIndex
import jp.co.weltalin.android.yjtop.pushlist.view.LaundryIndexComposeView
import servicelog.ServiceLogger
import servicelogscreen.ServiceLogEvent

class LaundryIndexItem(
        private val laundryIndex: LaundryIndex?,
        private val presenter: PushListPresenter,
        private val serviceLogger: ServiceLogger<ServiceLogEvent>
) : PushListAdapterPresenter.ListItem<LaundryIndexItem.LaundryIndexViewHolder>(22) {

    override fun bindViewHolder(adapter: RecyclerView.Adapter<*>, viewHolder: LaundryIndexViewHolder) {
        // The view supplies the tapped URL; it reaches the presenter before the click is logged.
        viewHolder.bind(laundryIndex) { url ->
            presenter.onLaundryIndexClick(url)
            serviceLogger.logClick(ComposeClickLink.create(viewHolder.composeView))
        }
        // This runs on every bind, as in FinanceItem, so a reused holder is registered again for
        // its current row.
        serviceLogger.addViewLink(serviceLogger.screen.viewLinks().laundryIndex(), viewHolder.composeView)
    }

    class LaundryIndexViewHolder(val composeView: LaundryIndexComposeView) : RecyclerView.ViewHolder(composeView) {

        /**
         * A null laundryIndex is handed to the view unchanged.
         */
        fun bind(laundryIndex: LaundryIndex?, onClick: (String) -> Unit) {
            composeView.laundryIndex = laundryIndex
            composeView.onClick = onClick
        }
    }

    interface LaundryIndexUrlListener {
        fun accept(url: String)
    }
}
