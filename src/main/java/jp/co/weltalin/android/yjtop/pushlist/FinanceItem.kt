/*
 * Push list row that shows finance data in a custom view. Each time onBind runs, it gives the
 * holder the finance value, which may be null, and a click callback, then logs a view event. The
 * callback opens the finance site through the presenter and logs a click.
 */
package jp.co.weltalin.android.yjtop.pushlist

import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.domain.model.Finance
import jp.co.weltalin.android.yjtop.pushlist.view.FinanceComposeView
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.pushlist.PushListScreen

class FinanceItem(
        private val finance: Finance?,
        private val presenter: PushListAdapterPresenter,
        private val serviceLogger: ServiceLogger2<PushListScreen>
) : PushListAdapterPresenter.ListItem<FinanceItem.FinanceViewHolder>(23) {

    override fun onBind(adapter: RecyclerView.Adapter<*>, viewHolder: FinanceViewHolder) {
        viewHolder.bind(finance) {
            presenter.openFinanceSite()
            serviceLogger.logClick(serviceLogger.screen.clickLinks().finance())
        }
        serviceLogger.logView(serviceLogger.screen.viewLinks().finance())
    }

    class FinanceViewHolder(val composeView: FinanceComposeView) : RecyclerView.ViewHolder(composeView) {

        /**
         * Sets the data and the callback directly on the view, and passes a null finance through
         * unchanged.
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
