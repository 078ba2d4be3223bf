/*
 * Edits a reorderable list of saved locations: a presenter loads them and receives save, retry,
 * pause and resume calls, and calls back through the LocationEditorView methods to fill the
 * adapter and drive the progress dialog. Dragging goes through an ItemTouchHelper tied to both the
 * adapter and the presenter. Deleting either removes the row or shows a warning dialog. On a
 * successful save, the main location is returned to the activity as its result. The save action is
 * enabled only while the adapter holds locations.
 */
package jp.co.weltalin.android.yjtop.setting.location.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.common.dialog.NoCallbackAlertDialogFragment
import jp.co.weltalin.android.yjtop.domain.model.Locations
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder
import jp.co.weltalin.android.yjtop.databinding.FragmentSettingEditorLocationBinding

class LocationEditorFragment :
    Fragment(R.layout.fragment_setting_editor_location),
    LocationEditorView {

    companion object LocationEditorFactory {

        fun newInstance(arguments: Bundle?): LocationEditorFragment {
            // Copies the caller's bundle so later changes to it do not reach this fragment; a null
            // bundle becomes an empty one.
            val args = if (arguments != null) Bundle(arguments) else Bundle()
            return LocationEditorFragment().also { it.arguments = args }
        }
    }

    private var binding: FragmentSettingEditorLocationBinding by BindingDelegates.of(this)
    private var adapter: LocationEditorAdapter? = null
    lateinit var adapterListener: LocationEditorAdapter.AdapterListener
    private var menu: Menu? = null
    private lateinit var presenter: LocationEditorPresenter
    private lateinit var itemTouchHelper: ItemTouchHelper
    private lateinit var locationEditorListener: LocationEditorListener
    private var provider: LocationEditorProvider = DefaultLocationEditorProvider()

    private val dialogFragment: LocationEditorDialogFragment?
        get() {
            // Without this check, parentFragmentManager would throw for a fragment that is not
            // attached, so the lookup returns null instead.
            if (!isAdded) return null

            // Uses the same tag as LocationEditorDialogFragment's companion, so it finds only the
            // dialog shown through showEditorDialog.
            val fragment = parentFragmentManager.findFragmentByTag("LocationEditorDialogFragment")
            return fragment as? LocationEditorDialogFragment
        }

    interface LocationEditorListener {
        fun setEditorTitle(title: String)
    }

    inner class AdapterCallbacks : LocationEditorAdapter.AdapterListener {
        override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
            itemTouchHelper.startDrag(viewHolder)
        }

        override fun onDeleteClicked(location: Locations.Location) {
            with(adapter) {
                if (this != null) {
                    // The adapter decides whether this delete needs the warning; when it does, the
                    // location is not removed here.
                    if (shouldWarnOnDelete()) {
                        showDeleteWarning()
                    } else {
                        removeLocation(location)
                    }
                }
            }
            // Runs even after a removal, so deleting the last location disables the save action.
            updateDeleteMenu()
        }
    }

    private fun dismissWarnDialog() {
        val f = parentFragmentManager.findFragmentByTag("location_delete_warn_dialog")
        if (null != f && f is NoCallbackAlertDialogFragment) {
            f.dismissAllowingStateLoss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The presenter and listener come from the provider on every attach, so each one belongs
        // to the current host context.
        presenter = provider.createPresenter(this)
        locationEditorListener = provider.createListener(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance survives configuration changes, so the presenter and the arguments read at
        // creation are kept.
        retainInstance = true
        setHasOptionsMenu(true)
        adapterListener = AdapterCallbacks()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.setting_location_edit_menu, menu)
        this.menu = menu
    }

    override fun onDestroyView() {
        // Once the views are gone, calls that go through adapter?. do nothing until onViewCreated
        // builds a new adapter.
        adapter = null
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_save -> {
                // Passes null when there is no view, because the adapter is cleared in
                // onDestroyView.
                val adapterListRef = adapter?.getLocations()
                presenter.save(adapterListRef)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
        // Closes an open delete warning so it is not left showing while the fragment is paused.
        dismissWarnDialog()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        updateDeleteMenu()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = provider.createAdapter(adapterListener)
        // The adapter was created on the line above, so !! cannot fail here; the touch callback
        // reports moves both to the adapter and to the presenter.
        itemTouchHelper = ItemTouchHelper(LocationTouchCallback(adapter!!, presenter))

        // The arguments from newInstance are never null, so a missing key gives getInt's default
        // of 0; NO_POSITION is used only when arguments is null.
        val selectedPosition = arguments?.getInt("extra_selected_position") ?: RecyclerView.NO_POSITION
        adapter?.setSelectedPosition(selectedPosition)

        binding = FragmentSettingEditorLocationBinding.bind(view).apply {
            with(recyclerView) {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(context)
                adapter = this@LocationEditorFragment.adapter
                itemTouchHelper.attachToRecyclerView(this)
            }

            // The error view's recover button asks the presenter to load again.
            errorView.setOnClickRecoverErrorButtonListener { presenter.retry() }
        }
        locationEditorListener.setEditorTitle(getString(R.string.location_edit_title))
    }

    override fun showLocations(locationList: List<Locations.Location>) {
        adapter?.setLocations(locationList)
    }

    fun showDeleteWarning() {
        if (!isAdded) return

        AlertDialogBuilder(this)
            .title(R.string.map_location_area_delete_warn_title)
            .message(R.string.map_location_area_delete_warn_message)
            .positiveButton(R.string.map_traffic_area_delete_warn_first)
            .tag("location_delete_warn_dialog")
            .show(NoCallbackAlertDialogFragment::class.java)
    }

    override fun showEditorContent() {
        // Null while the dialog is not added, so this call does nothing before showEditorDialog or
        // after it is dismissed.
        dialogFragment?.showContent()
    }

    override fun hideEditorDialog() {
        LocationEditorDialogFragment.dismiss(parentFragmentManager)
    }

    override fun showEditorDialog() {
        if (!isAdded) return
        LocationEditorDialogFragment.show(parentFragmentManager)
    }

    override fun showSuccessDialog() {
        dialogFragment?.showSuccess()
    }

    override fun returnMainLocation(mainLocation: Locations.Location) {
        activity?.setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("MAIN_LOCATION", mainLocation)
        })
    }

    override fun onItemMoved(dstPosition: Int, srcPosition: Int) {
        adapter?.moveItem(dstPosition, srcPosition)
    }

    override fun updateDeleteMenu() {
        // A missing adapter counts as empty; for example, one remaining location enables save, and
        // zero locations disable it.
        val isAdapterEmpty = adapter?.isEmpty() ?: true
        menu?.findItem(R.id.action_save)?.isEnabled = !isAdapterEmpty
    }

}
