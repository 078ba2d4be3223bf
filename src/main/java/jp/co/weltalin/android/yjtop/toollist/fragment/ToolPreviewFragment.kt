/*
 * Shows a horizontal preview list of tools together with a preview count, an unselected count and
 * a visibility toggle for the unselected section. In onViewCreated, the factory supplies the view
 * model (created with the host activity), the adapter and the RecyclerView. The view model's three
 * LiveData streams then drive the adapter contents and the text and visibility bindings. A private
 * adapter observer adjusts scrolling when items are inserted or moved so that the affected item
 * stays on screen.
 */
package jp.co.weltalin.android.yjtop.toollist.fragment

import jp.co.weltalin.android.yjtop.toollist.adapter.ToolPreviewAdapter
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.os.Bundle
import android.view.View
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.weather.feature.common.ui.SpaceItemDecoration
import jp.co.weltalin.android.yjtop.databinding.ToolPreviewBinding
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolList

class ToolPreviewFragment : Fragment(R.layout.tool_preview) {

    /**
     * Being a var, this can be reassigned before onViewCreated runs; every object the view uses
     * comes from it.
     */
    private var factory: ToolPreviewFragmentFactory = ToolPreviewFragmentFactoryImpl()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // layout
        val binding = ToolPreviewBinding.bind(view)

        // reference
        val viewModel = factory.createViewModel(requireActivity())
        val adapter = factory.createAdapter()
        val recyclerView = factory.findRecyclerView(binding)
        val context = recyclerView.context

        // setup recycler view
        adapter.registerAdapterDataObserver(ToolPreviewAdapterObserver(recyclerView))
        // Tells RecyclerView that adapter changes never resize the list view itself, so item
        // updates skip a full relayout.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(SpaceItemDecoration(context.resources.getDimensionPixelSize(R.dimen.default_inset_1_5x)))

        // observation
        viewModel.previewTools.observe(viewLifecycleOwner) { bindServiceList(binding, adapter, it) }
        viewModel.unselectedCount.observe(viewLifecycleOwner) { bindServiceCount(binding, it) }
        viewModel.insufficientToolCount.observe(viewLifecycleOwner) { bindVisibility(binding, it) }
    }

    private fun bindServiceList(
        binding: ToolPreviewBinding,
        adapter: ToolPreviewAdapter,
        data: List<ToolList>
    ) {
        // The count is the list size, e.g. five tools format the preview string with 5.
        binding.previewText.text = getString(R.string.tool_preview_text_preview, data.size)
        adapter.submitList(data)
    }

    private fun bindServiceCount(binding: ToolPreviewBinding, count: Int) {
        binding.unselectedText.text = getString(R.string.tool_preview_text_unselected, count)
    }

    private fun bindVisibility(binding: ToolPreviewBinding, visibility: Boolean) {
        // GONE rather than INVISIBLE, so no space is reserved when false.
        binding.unselectedLayout.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    private class ToolPreviewAdapterObserver(
        private val recyclerView: RecyclerView
    ) : RecyclerView.AdapterDataObserver() {

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            // Brings the first inserted item into view, e.g. an insert at 7 scrolls to position 7.
            recyclerView.scrollToPosition(positionStart)
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            val layoutManager = recyclerView.layoutManager

            if (layoutManager !is LinearLayoutManager) {
                return
            }

            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

            // keep the first visible item in place when it is the moved one
            val targetPosition = when (firstVisibleItemPosition) {
                fromPosition -> fromPosition
                toPosition -> toPosition
                else -> -1
            }

            if (targetPosition >= 0) {
                // A position that is not laid out has no view, so there is no offset to keep.
                val view = layoutManager.findViewByPosition(targetPosition) ?: return
                // Uses the view's current decorated left edge as the offset, so the item stays at
                // the same pixel position instead of snapping to the start.
                layoutManager.scrollToPositionWithOffset(targetPosition, layoutManager.getDecoratedLeft(view))
            }
        }
    }

    companion object {
        fun newInstance(): ToolPreviewFragment = ToolPreviewFragment()
    }
}
