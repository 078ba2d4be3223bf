/*
 * Runs the sort page of the tool settings. A factory makes both the view model and the adapter,
 * and the adapter's list is replaced by each new value of the view model's sortListItems. A tap
 * logs its action and flips the tool's selection in the view model. A drag changes the adapter and
 * the view model at once with the same positions. When the dragged tool is dropped, a SORT event
 * is logged and the view model's resetSelection runs.
 */
package jp.co.weltalin.android.yjtop.toollist.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolList
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.toollist.ToolSettingScreenModule.EventLogs
import jp.co.weltalin.android.yjtop.toollist.adapter.ToolEditAdapter
import jp.co.weltalin.android.yjtop.toollist.adapter.ToolListSpanLookup
import jp.co.weltalin.android.yjtop.toollist.isToolSelected

/**
 * The sort page of the tool settings: the user's tools in their order. A drag moves a tool, a tap unchecks or checks
 * it; the unchecked ones go when the page is left.
 */
class ToolSortFragment : Fragment(R.layout.recyclerview), ToolEditAdapter.Listener {

    private var viewModelProvider: ToolEditViewModelFactory = DefaultToolEditViewModelFactory()

    /**
     * Built on first use, against the activity. That use must come after the fragment is attached,
     * since requireActivity throws before that.
     */
    private val viewModel by lazy { viewModelProvider.createViewModel(requireActivity()) }

    override fun onToolClick(tool: ToolList) {
        // The action is chosen from the state before the flip: tapping a selected tool logs
        // DELETE, because the tap is about to uncheck it.
        val action = if (tool.isToolSelected()) EventLogs.Action.DELETE else EventLogs.Action.ADD
        ServiceLogger2.log(EventLogs.actionLog(action, EventLogs.Tab.SORT))
        viewModel.flipToolSelection(tool)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = viewModelProvider.createAdapter(this)
        // The layout's root must be the RecyclerView itself; otherwise this cast throws.
        view as RecyclerView
        // The grid has four columns, and ToolListSpanLookup sets each row's span, given the
        // adapter's title check.
        view.layoutManager = GridLayoutManager(view.context, 4).also { it.spanSizeLookup = ToolListSpanLookup(adapter::isTitle) }
        view.adapter = adapter
        ItemTouchHelper(DragCallback(adapter)).attachToRecyclerView(view)

        // Tied to the view's lifecycle, so updates stop once the view is destroyed and do not
        // reach a dead adapter.
        viewModel.sortListItems.observe(viewLifecycleOwner) { adapter.updateItems(it) }
    }

    /** Tools move among themselves (the title stays first); the order is kept when a moved tool is dropped. */
    private inner class DragCallback(private val adapter: ToolEditAdapter) : ItemTouchHelper.Callback() {
        /**
         * Set by onMove, then read and cleared in clearView, so a drag that moved nothing logs
         * nothing.
         */
        private var moved = false

        /**
         * A title row gets no flags and cannot be picked up. Tools can move in all four
         * directions, as the grid needs, and the swipe flags are 0.
         */
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            if (adapter.isTitle(viewHolder.bindingAdapterPosition)) 0
            else makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            // Refusing a title as the target keeps every tool on its side of that title.
            if (adapter.isTitle(to)) return false
            adapter.moveItem(from, to)
            // Both sides take the same pair of positions so they stay in step: a move from 3 to 5
            // shifts rows 4 and 5 up by one in each.
            viewModel.moveItem(from, to)
            moved = true
            return true
        }

        /**
         * Never reached, since no swipe flags are set.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            // clearView ends every drag, including one that moved nothing.
            if (!moved) return
            moved = false
            ServiceLogger2.log(EventLogs.actionLog(EventLogs.Action.SORT, EventLogs.Tab.SORT))
            viewModel.resetSelection()
        }
    }
}
