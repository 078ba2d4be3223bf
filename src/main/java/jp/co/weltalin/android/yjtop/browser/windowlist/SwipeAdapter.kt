package jp.co.weltalin.android.yjtop.browser.windowlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.commonbrowser.Tab
import jp.co.weltalin.android.yjtop.R

/**
 * The windows of the window list, one row each with its title and address; the shown window is
 * marked. A tap on a row's close button calls [onItemClicked], a tap on the row [onItemSwiped] (the
 * list opens that window).
 */
abstract class SwipeAdapter : RecyclerView.Adapter<WindowViewHolder>() {

    private var items: List<Tab.Window?> = emptyList()
    private var currentIndex = -1

    abstract fun onItemClicked(viewHolder: WindowViewHolder)

    abstract fun onItemSwiped(viewHolder: WindowViewHolder)

    fun setItems(items: List<Tab.Window?>?, currentIndex: Int?) {
        this.items = items.orEmpty()
        this.currentIndex = currentIndex ?: -1
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WindowViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_window_list, parent, false)
        return WindowViewHolder(view).also { holder ->
            view.setOnClickListener { onItemSwiped(holder) }
            view.findViewById<View>(R.id.window_close).setOnClickListener { onItemClicked(holder) }
        }
    }

    override fun onBindViewHolder(holder: WindowViewHolder, position: Int) {
        val window = items[position]
        holder.tabId = window?.getId() ?: -1
        holder.itemView.isSelected = position == currentIndex
        holder.itemView.findViewById<TextView>(R.id.window_title).text = window?.getTitle() ?: window?.getUrl()
        holder.itemView.findViewById<TextView>(R.id.window_url).text = window?.getUrl()
    }
}

class WindowViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var tabId: Long = -1
}
