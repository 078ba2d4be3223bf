/*
 * Binds the tabs of the latest camera search state to TextView rows; each row's selected flag and
 * click follow its tab. update only swaps the list and sends no notify, so the caller must refresh
 * the RecyclerView after calling it.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R

/** The result tabs of a camera search: one label per object found; a tap shows its result. */
class ResultAdapter : RecyclerView.Adapter<ResultAdapter.TabHolder>() {

    private var tabs: List<CapturedImage> = emptyList()

    fun update(state: CameraSearchState) {
        tabs = state.tabs
    }

    override fun getItemCount() = tabs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TabHolder(
        android.view.LayoutInflater.from(parent.context).inflate(R.layout.layout_camera_search_result_tab, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: TabHolder, position: Int) {
        val tab = tabs[position]
        holder.label.text = tab.label
        holder.label.isSelected = tab.selected
        // The tab hands itself to its own callback, so the handler knows which tab was tapped.
        holder.label.setOnClickListener { tab.onClick(tab) }
    }

    class TabHolder(val label: TextView) : RecyclerView.ViewHolder(label)
}
