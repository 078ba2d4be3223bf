/*
 * Shows the list of saved locations in a RecyclerView and passes user actions to a presenter,
 * acting as its view for location updates, progress dialogs and errors. The presenter and the
 * action bar host come from a swappable factory in onAttach, and the adapter and its listener are
 * wired in onCreate and onViewCreated. The adapter exists only while the view does, so calls from
 * the presenter before the view is created or after it is destroyed do nothing.
 */
package jp.co.weltalin.android.yjtop.setting.location.notification

import host.ActionBarHost
import locationnotification.LocationNotificationPresenter
import locationnotification.LocationNotificationView
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.common.dialog.NoCallbackAlertDialogFragment
import jp.co.weltalin.android.yjtop.domain.model.Locations
import jp.co.weltalin.android.yjtop.setting.ProgressDialogFragment
import dialog.AlertDialogBuilder
import databinding.LocationNotificationBinding

class LocationNotificationFragment : Fragment(R.layout.fragment_setting_location_notification),
        LocationNotificationView {

    companion object {
        fun createFragment(): Fragment {
            return LocationNotificationFragment()
        }
    }

    private var binding: LocationNotificationBinding by BindingDelegates.viewBinding(this)

    private lateinit var presenter: LocationNotificationPresenter
    private lateinit var settingHost: ActionBarHost

    private var adapter: LocationNotificationAdapter? = null

    /**
     * Set in onCreate, which runs before onViewCreated reads it to build the adapter.
     */
    lateinit var adapterListener: LocationNotificationAdapter.Listener

    private var factory: LocationNotificationFactory = DefaultLocationNotificationFactory()

    override fun setLocations(locationList: List<Locations.Location>) {
        // The adapter is null before onViewCreated and after onDestroyView, so a list delivered
        // then is dropped.
        adapter?.setLocations(locationList)
    }

    override fun showProgress() {
        // parentFragmentManager and getString throw when the fragment is not attached, so calls
        // that arrive late are ignored.
        if (!isAdded) {
            return
        }

        // The tag must match the one in dismissProgress so the same dialog is found and dismissed.
        ProgressDialogFragment.show(
                parentFragmentManager,
                "LOCATION_NOTIFICATION_PROGRESS_DIALOG",
                getString(R.string.common_message_progress_changing)
        )
    }

    override fun dismissProgress() {
        if (!isAdded) {
            return
        }

        ProgressDialogFragment.dismiss(parentFragmentManager, "LOCATION_NOTIFICATION_PROGRESS_DIALOG")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // onAttach runs on every attach, including after a retained instance is reattached, so the
        // presenter and host are rebuilt for the new context.
        presenter = factory.createPresenter(this)
        settingHost = factory.createSettingHost(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The instance survives configuration changes, so onCreate and the listener setup run once
        // while the view is recreated.
        retainInstance = true

        adapterListener = AdapterListenerImpl()
    }

    override fun onDestroyView() {
        // Dropping the adapter reference lets setLocations become a no-op until onViewCreated
        // builds a new adapter.
        adapter = null

        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        presenter.onPause()
    }

    override fun onResume() {
        super.onResume()

        presenter.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is created before the RecyclerView is bound so setAdapter receives it.
        adapter = factory.createAdapter(adapterListener)

        binding = LocationNotificationBinding.bind(view)
        binding.recyclerView.apply {
            setHasFixedSize(true)
            setLayoutManager(LinearLayoutManager(context))
            setAdapter(this@LocationNotificationFragment.adapter)
        }

        // settingHost was set in onAttach, which always precedes onViewCreated.
        settingHost.setTitle(getString(R.string.setting_location_notification))
    }

    override fun showError() {
        if (!isAdded) return

        AlertDialogBuilder(this)
                .setTitle(R.string.common_error_title)
                .setMessage(R.string.common_error_message_abnormal_for_update_notification_spot)
                .setPositiveButton(R.string.close)
                .setTag("LOCATION_NOTIFICATION_ERROR_DIALOG")
                .show(NoCallbackAlertDialogFragment::class.java)
    }

    /**
     * An inner class so adapter clicks can reach this fragment's presenter and host.
     */
    inner class AdapterListenerImpl : LocationNotificationAdapter.Listener {

        override fun onLocationClicked(location: Locations.Location) {
            presenter.onLocationClicked(location)
        }

        override fun onSettingsClicked() {
            settingHost.openSettings(14)
        }
    }
}
