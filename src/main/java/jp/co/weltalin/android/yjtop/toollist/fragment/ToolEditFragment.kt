package jp.co.weltalin.android.yjtop.toollist.fragment

import adapter.DataStoreFiles
import adapter.MapboxLayerUtils
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolList
import jp.co.weltalin.android.yjtop.servicelogger.screen.toollist.ToolSettingScreenModule
import logging.ServiceLogger2
import tool.ToolListUtils
import viewmodel.ToolSettingViewModel

class ToolEditFragment : Fragment(R.layout.recyclerview), DataStoreFiles.Listener {

    private var viewModelProvider: ToolEditViewModelFactory = DefaultToolEditViewModelFactory()

    /**
     * Built on first use and needs an attached activity at that point.
     */
    private val viewModel: ToolSettingViewModel by lazy { viewModelProvider.createViewModel(requireActivity()) }

    private var adapter: DataStoreFiles? = null

    companion object {
        fun create(): ToolEditFragment {
            return ToolEditFragment()
        }
    }

    override fun onToolClick(tool: ToolList) {
        // Logged before toggling: an already added tool means this click deletes it.
        if (ToolListUtils.isAdded(tool)) {
            ServiceLogger2.log(ToolSettingScreenModule.EventLogs.clickLog(ToolSettingScreenModule.EventLogs.Action.DELETE,
                    ToolSettingScreenModule.EventLogs.Tab.ADD))
        } else {
            ServiceLogger2.log(ToolSettingScreenModule.EventLogs.clickLog(ToolSettingScreenModule.EventLogs.Action.ADD,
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
        // The fragment instance outlives rotations, so the view-bound adapter is dropped with each
        // view.
        adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = viewModelProvider.createAdapter(this)
        view as RecyclerView

        view.apply {
            itemAnimator = null
            setHasFixedSize(true)
            setItemViewCacheSize(30)
            // Four columns; each item's span comes from the lookup built over the adapter, which
            // is non-null after being set above.
            layoutManager = GridLayoutManager(context, 4).also {
                it.setSpanSizeLookup(MapboxLayerUtils(this@ToolEditFragment.adapter!!))
            }
            adapter = this@ToolEditFragment.adapter
        }

        // Observers stop with the view lifecycle; adapter?. skips updates arriving after the view
        // is gone.
        viewModel.toolListContents().observe(viewLifecycleOwner, Observer { contents -> adapter?.updateContents(contents) })
        viewModel.toolList().observe(viewLifecycleOwner, Observer { list -> adapter?.updateList(list) })
    }
}
