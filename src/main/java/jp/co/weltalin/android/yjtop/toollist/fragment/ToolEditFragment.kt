/*
 * Displays selectable tools in a four-column grid. Tapping a tool logs an add or delete event and
 * toggles its selection in a view model built from the host activity. Both the view model and the
 * adapter come from one factory. A new adapter is created for each view, and it receives contents
 * and selected ids through LiveData observers that end with the view.
 */
package jp.co.weltalin.android.yjtop.toollist.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolList
import jp.co.weltalin.android.yjtop.servicelogger.screen.toollist.ToolSettingScreenModule
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.toollist.ToolSettingViewModel
import jp.co.weltalin.android.yjtop.toollist.adapter.ToolEditAdapter
import jp.co.weltalin.android.yjtop.toollist.adapter.ToolListSpanLookup
import jp.co.weltalin.android.yjtop.toollist.isToolSelected

class ToolEditFragment : Fragment(R.layout.recyclerview), ToolEditAdapter.Listener {

    private var viewModelProvider: ToolEditViewModelFactory = DefaultToolEditViewModelFactory()

    /**
     * The view model is built lazily on first use, so requireActivity is never called before the
     * fragment is attached.
     */
    private val viewModel: ToolSettingViewModel by lazy { viewModelProvider.createViewModel(requireActivity()) }

    private var adapter: ToolEditAdapter? = null

    companion object {
        fun create(): ToolEditFragment {
            return ToolEditFragment()
        }
    }

    /**
     * Selection is checked before the toggle, so the log records the action being taken: a
     * selected tool logs DELETE and an unselected tool logs ADD. Both are logged under the ADD
     * tab.
     */
    override fun onToolClick(tool: ToolList) {
        if (tool.isToolSelected()) {
            ServiceLogger2.log(ToolSettingScreenModule.EventLogs.actionLog(ToolSettingScreenModule.EventLogs.Action.DELETE,
                    ToolSettingScreenModule.EventLogs.Tab.ADD))
        } else {
            ServiceLogger2.log(ToolSettingScreenModule.EventLogs.actionLog(ToolSettingScreenModule.EventLogs.Action.ADD,
                    ToolSettingScreenModule.EventLogs.Tab.ADD))
        }
        viewModel.toggleTool(tool)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 画面回転時もインスタンスを保持する
        retainInstance = true
    }

    override fun onDestroyView() {
        // The adapter belongs to the destroyed view, and the observers reach it only through a
        // null-safe call.
        adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = viewModelProvider.createAdapter(this)
        // The layout root must be a RecyclerView, or this cast throws.
        view as RecyclerView

        view.apply {
            // With no item animator, content and selection updates redraw without change
            // animations.
            itemAnimator = null
            setHasFixedSize(true)
            setItemViewCacheSize(30)
            layoutManager = GridLayoutManager(context, 4).also {
                // The span lookup sizes each position by the adapter's isTitle result. The
                // non-null assertion holds because the adapter was assigned just above.
                it.setSpanSizeLookup(ToolListSpanLookup(this@ToolEditFragment.adapter!!::isTitle))
            }
            adapter = this@ToolEditFragment.adapter
        }

        viewModel.contents.observe(viewLifecycleOwner, Observer { contents -> adapter?.updateContents(contents) })
        viewModel.selectedToolIds.observe(viewLifecycleOwner, Observer { list -> adapter?.updateList(list) })
    }
}
