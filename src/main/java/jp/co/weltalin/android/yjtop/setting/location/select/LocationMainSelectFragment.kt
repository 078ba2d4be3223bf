/*
 * Shows a list of locations so the user can pick a main location, and passes results back to the
 * host activity. A factory builds the presenter and host listener when the fragment attaches, and
 * builds the list adapter each time a view is created. Each resume asks the presenter to load
 * locations. The list, progress and error methods are the LocationMainSelectView callbacks. A tap
 * on a row goes through LocationClickListener to presenter.updateLocations, and finishWithLocation
 * stores the chosen location as the activity result.
 */
package jp.co.weltalin.android.yjtop.setting.location.select

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.common.dialog.NoCallbackAlertDialogFragment
import jp.co.weltalin.android.yjtop.domain.model.Locations
import jp.co.weltalin.android.yjtop.setting.ProgressDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder
import jp.co.weltalin.android.yjtop.databinding.FragmentSettingMainLocationBinding

class LocationMainSelectFragment : Fragment(R.layout.fragment_setting_main_location), LocationMainSelectView {

    companion object {
        fun newInstance(): Fragment {
            return LocationMainSelectFragment()
        }
    }

    private var binding: FragmentSettingMainLocationBinding by BindingDelegates.of(this)

    private lateinit var presenter: LocationMainSelectPresenter
    /**
     * Nullable because it is tied to the view: it is set in onViewCreated and cleared in
     * onDestroyView, so showLocations calls that arrive with no view do nothing.
     */
    private var adapter: LocationMainSelectAdapter? = null
    private lateinit var locationMainSelectListener: LocationMainSelectListener
    lateinit var adapterListener: LocationMainSelectAdapter.LocationClickListener

    /**
     * The single source of the presenter, the host listener and the adapter.
     */
    private var adapterFactory: LocationMainSelectFactory = DefaultLocationMainSelectFactory()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Runs on every attach, so a retained instance that is re-attached gets a fresh presenter
        // and a listener from the new context.
        presenter = adapterFactory.createPresenter(this)
        locationMainSelectListener = adapterFactory.createListener(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With a retained instance onCreate runs once, so adapterListener survives re-attachment.
        // Because it is an inner class that reads presenter at click time, it always reaches the
        // presenter from the latest onAttach.
        retainInstance = true

        adapterListener = LocationClickListener()
    }

    override fun onDestroyView() {
        // Dropped before super so the old adapter is not kept after its RecyclerView is gone.
        adapter = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, not only the first, so the list reflects changes made while
        // paused.
        presenter.loadLocations()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = adapterFactory.createAdapter(adapterListener)

        binding = FragmentSettingMainLocationBinding.bind(view)
        binding.apply {
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.adapter = adapter
        }

        val title = getString(R.string.dialog_title_setting_location_new_address)
        // The host sets the screen title through the listener obtained in onAttach.
        locationMainSelectListener.setTitle3(title)
    }

    override fun showProgress() {
        // parentFragmentManager throws when the fragment is not attached, so the call is skipped
        // instead.
        if (!isAdded) {
            return
        }
        // The tag must match the one in hideProgress so the dismiss finds this dialog.
        ProgressDialogFragment.showDialog(parentFragmentManager, "location_main_progress_dialog", getString(R.string.progress_message_location_add))
    }

    override fun hideProgress() {
        if (!isAdded) {
            return
        }
        ProgressDialogFragment.dismissDialog(parentFragmentManager, "location_main_progress_dialog")
    }

    override fun finishWithLocation(mainLocation: Locations.Location?) {
        // Without an activity no result is set at all.
        val activity = activity ?: return

        val intent = Intent().apply {
            // A null mainLocation is passed into the extra as is.
            putExtra("MAIN_LOCATION", mainLocation)
        }
        activity.setResult(Activity.RESULT_OK, intent)
    }

    override fun showLocations(locationList: List<Locations.Location>) {
        adapter?.setLocations(locationList)
    }

    override fun showLoadError() {
        if (!isAdded) {
            return
        }

        // Shown only while added, for the same reason as showProgress.
        AlertDialogBuilder(this)
            .title(R.string.dialog_title_common_error)
            .message(R.string.dialog_message_common_error)
            .positiveButton(R.string.dialog_positive_button_common_ok)
            .tag("location_main_error_dialog")
            .show(NoCallbackAlertDialogFragment::class.java)
    }

    /**
     * Implemented by whatever createListener returns for the attached context.
     */
    interface LocationMainSelectListener {
        fun setTitle3(title: String)
    }

    inner class LocationClickListener : LocationMainSelectAdapter.LocationClickListener {
        override fun onLocationClick(location: Locations.Location) {
            presenter.updateLocations(location)
        }
    }
}
