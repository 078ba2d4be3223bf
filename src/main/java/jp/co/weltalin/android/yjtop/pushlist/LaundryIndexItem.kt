/*
 * Push list row for the laundry index, bound into a custom view. onBind gives the holder the
 * index, which may be null, and a callback. The callback receives a nullable url from the view,
 * opens it through the presenter and logs a click. Each bind also logs a view event.
 */
package jp.co.weltalin.android.yjtop.pushlist

import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.domain.model.LaundryIndex
import jp.co.weltalin.android.yjtop.pushlist.view.LaundryIndexComposeView
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.pushlist.PushListScreen

class LaundryIndexItem(
        private val laundryIndex: LaundryIndex?,
        private val presenter: PushListAdapterPresenter,
        private val serviceLogger: ServiceLogger2<PushListScreen>
) : PushListAdapterPresenter.ListItem<LaundryIndexItem.LaundryIndexViewHolder>(22) {

    override fun onBind(adapter: RecyclerView.Adapter<*>, viewHolder: LaundryIndexViewHolder) {
        // The url comes from the view when it is clicked and may be null; it is forwarded to
        // openLifeInfo unchanged.
        viewHolder.bind(laundryIndex) { url ->
            presenter.openLifeInfo(url)
            serviceLogger.logClick(serviceLogger.screen.clickLinks().laundryIndex())
        }
        serviceLogger.logView(serviceLogger.screen.viewLinks().laundryIndex())
    }

    class LaundryIndexViewHolder(val composeView: LaundryIndexComposeView) : RecyclerView.ViewHolder(composeView) {

        fun bind(laundryIndex: LaundryIndex?, onClick: (String?) -> Unit) {
            composeView.laundryIndex = laundryIndex
            composeView.onClick = onClick
        }
    }

    interface LaundryIndexUrlListener {
        fun accept(url: String)
    }
}
