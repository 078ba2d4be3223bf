package jp.co.weltalin.android.yjtop.pushlist

import androidx.recyclerview.widget.RecyclerView
import clicklog.ComposeClickLink
import jp.co.weltalin.android.yjtop.domain.model.Finance
import jp.co.weltalin.android.yjtop.pushlist.view.FinanceComposeView
import servicelog.ServiceLogger
import servicelogscreen.ServiceLogEvent

class FinanceItem(
        private val finance: Finance?,
        private val presenter: PushListPresenter,
        private val serviceLogger: ServiceLogger<ServiceLogEvent>
) : PushListAdapterPresenter.ListItem<FinanceItem.FinanceViewHolder>(23) {

    override fun bindViewHolder(adapter: RecyclerView.Adapter<*>, viewHolder: FinanceViewHolder) {
        // The presenter is told first, then the click is logged against the same view that is
        // registered as a view link below.
        viewHolder.bind(finance) {
            presenter.onFinanceClick()
            serviceLogger.logClick(ComposeClickLink.create(viewHolder.composeView))
        }
        // This runs on every bind, so a reused holder is registered again for the row it now
        // shows.
        serviceLogger.addViewLink(serviceLogger.screen.viewLinks().finance(), viewHolder.composeView)
    }

    class FinanceViewHolder(val composeView: FinanceComposeView) : RecyclerView.ViewHolder(composeView) {

        /**
         * A null finance is handed to the view unchanged.
         */
        fun bind(finance: Finance?, onClick: () -> Unit) {
            composeView.finance = finance
            composeView.onClick = onClick
        }
    }

    interface FinanceUrlListener {
        fun accept(url: String)
    }
}
