/*
 * Lists the user's registered locations and acts as the view of LocationRegisteredPresenter. It
 * passes lifecycle, menu, dialog and activity-result events to the presenter, and passes
 * navigation to a LocationRegisteredListener taken from the host context. onAttach reads the
 * arguments and builds the presenter and listener from the module, and onViewCreated builds the
 * adapter and binds the list. The presenter calls back to switch the layout between progress,
 * success and failure, to show the dialogs with request codes 666 and 777, or to set the activity
 * result. Row events arrive through the inner AdapterListener.
 */
package jp.co.weltalin.android.yjtop.setting.location.registered

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import jp.co.weltalin.android.yjtop.databinding.FragmentSettingRegisteredLocationBinding
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.common.StatefulFrameLayout
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment
import jp.co.weltalin.android.yjtop.common.ui.ErrorView
import jp.co.weltalin.android.yjtop.domain.model.Locations
import android.widget.Toast

class LocationRegisteredFragment : Fragment(R.layout.fragment_setting_registered_location),
    LocationRegisteredView,
    AbstractDialogFragment.DialogResultListener,
    LocationSelectListener {

    companion object {
        fun newInstance(arguments: Bundle?): LocationRegisteredFragment {
            // Builds a new Bundle from the caller's arguments, and a null argument gives an empty
            // one, so onAttach falls back to "" and false.
            val bundle = if (arguments != null) Bundle(arguments) else Bundle()
            val fragment = LocationRegisteredFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Implemented by the host, which is obtained through presenterFactory.createListener(context)
     * in onAttach.
     */
    interface LocationRegisteredListener {
        fun setTitle4(title: String)
        fun selectLocation(position: Int)
        fun onSaveCompleted()
        fun saveLocation()
        fun refresh()
        fun loadLocations()
        fun onLaunchNotification(isLaunchFromNotification: Boolean)
    }

    /* Delegate */

    private var presenterFactory: LocationRegisteredModule = DefaultLocationRegisteredModule()

    /**
     * These three are set in onAttach, and reading any of them earlier throws.
     */
    private lateinit var presenter: LocationRegisteredPresenter
    private lateinit var locationRegisteredListener: LocationRegisteredListener
    private lateinit var from: String
    private var menu: Menu? = null
    private var launchWeather: Boolean = false
    private var allowLoginOnly: Boolean = false
    private var adapter: LocationRegisteredAdapter? = null
    /**
     * Created in onCreate and handed to each new adapter in onViewCreated.
     */
    lateinit var adapterListener: LocationRegisteredAdapter.AdapterListener

    private var binding: FragmentSettingRegisteredLocationBinding by BindingDelegates.of(this)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Missing extras give an empty from and false flags.
        this.from = arguments?.getString("extra_from") ?: ""
        this.launchWeather = arguments?.getBoolean("extra_launch_weather") ?: false
        this.allowLoginOnly = arguments?.getBoolean("extra_allow_login_only") ?: false
        // launchWeather is not passed to the presenter; this fragment applies it itself in the
        // menu, close and save paths.
        presenter = presenterFactory.createPresenter(this, from, allowLoginOnly,
            arguments?.getBoolean("extra_launch_from_notification") ?: false)
        locationRegisteredListener = presenterFactory.createListener(context)
    }

    /* Callback */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the instance retained, onCreate is not rerun after a configuration change, but
        // onAttach is, so the presenter and listener are rebuilt for the new host.
        retainInstance = true
        setHasOptionsMenu(true)
        adapterListener = AdapterListener()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_favorite_detail, menu)
        // Kept so updateMenu can change the edit item later; until then updateMenu does nothing.
        this.menu = menu
    }

    override fun onDestroyView() {
        // Drops the adapter with the view, because the retained instance outlives it; a later
        // onLocationsLoaded is then ignored.
        adapter = null
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                presenter.onWeatherLinkClick(launchWeather)
            }
            R.id.edit -> {
                // Passes -1 instead of a row position, unlike onLocationSelected.
                locationRegisteredListener.selectLocation(-1)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Edit visibility is recomputed every time the menu is prepared.
        updateMenu()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = presenterFactory.createAdapter(adapterListener)

        binding = FragmentSettingRegisteredLocationBinding.bind(view)
        with(binding.recyclerView) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            // Qualified because, inside with(recyclerView), a plain adapter would name the
            // RecyclerView's own property.
            adapter = this@LocationRegisteredFragment.adapter
        }
        binding.errorView.let {
            it.setOnClickRecoverErrorButtonListener { onRetryClicked() }
        }

        val title = getString(R.string.title_fragment_location_list)
        locationRegisteredListener.setTitle4(title)

        // Only a weather launch asks the host to load the locations when the view is created.
        if (launchWeather) {
            locationRegisteredListener.loadLocations()
        }
    }

    /* View */

    override fun showContent() {
        binding.root.setState(StatefulFrameLayout.State.SUCCESS)
    }

    override fun showProgress() {
        binding.root.setState(StatefulFrameLayout.State.PROGRESS)
    }

    override fun updateMenu() {
        menu?.findItem(R.id.edit)?.isVisible = presenter.hasMultipleLocations()
    }

    override fun showToast() {
        Toast.makeText(context, R.string.failed_add_location, Toast.LENGTH_SHORT).show()
    }

    override fun showError(type: ErrorView.Type) {
        // The failure child is cast to ErrorView to show the given error type.
        binding.root.setState(StatefulFrameLayout.State.FAILURE)
        (binding.root.failureView as ErrorView).setCommonComponents(type)
    }

    override fun showForceLoginDialog() {
        // A detached fragment has no fragment manager to show a dialog, so the call returns early.
        if (!isAdded) return
        // The force-login dialog reports its button result together with request code 666.
        AlertDialogBuilder(this)
            .tag("location_login_force_dialog")
            .requestCode(666)
            .show(LocationRegisteredForceLoginDialogFragment::class.java)
    }

    override fun openWeatherPage(weatherPageUrl: String) {
        startActivity(BrowserIntents.createIntent(requireContext(), weatherPageUrl))
        // The host refreshes after the browser intent is started.
        locationRegisteredListener.refresh()
    }

    override fun openLocationSearch() {
        // When login comes back, onActivityResult passes only the request code to the presenter.
        presenterFactory.getLoginService().startLoginFromFragment(this, 2, null)
    }

    override fun popToLocationScreen() {
        if (!isAdded) return
        // Pops back to the entry named "location", and that entry is removed as well.
        parentFragmentManager.popBackStack("location", FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun openConfirmSaveDialog(isRegisterOtherLocationEnabled: Boolean) {
        if (!isAdded) return
        // The confirm dialog gets the same from and launchWeather values this fragment received,
        // plus the flag.
        val bundle = Bundle().apply {
            putString("extra_from", from)
            putBoolean("extra_launch_weather", launchWeather)
            putBoolean("register_other_location_enabled", isRegisterOtherLocationEnabled)
        }

        AlertDialogBuilder(this)
            .tag("location_confirm_save_dialog")
            .params(bundle)
            .requestCode(777)
            .show(LocationRegisteredConfirmDialog::class.java)
    }

    override fun setResultLocation(mainLocation: Locations.Location?) {
        activity?.let {
            // The main location can be null; when there is no activity, no result is set.
            val intent = Intent().putExtra("MAIN_LOCATION", mainLocation)
            it.setResult(Activity.RESULT_OK, intent)
        }
    }

    /* Listener */
    override fun onDialogCancel(requestCode: Int, params: Bundle?) {
        // Only the request code reaches the presenter, and the params are dropped.
        presenter.onRequestCodeChanged(requestCode)
    }

    override fun onDialogResult(requestCode: Int, resultCode: Int, params: Bundle?) {
        presenter.onActivityResult(requestCode, resultCode, params)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code and data are ignored, so the presenter can only act on which request
        // returned.
        presenter.onLoginResult(requestCode)
    }

    override fun onRegisterOther() {
        locationRegisteredListener.refresh()
    }

    override fun onLaunchRequested(isLaunchFromNotification: Boolean) {
        // Saving only happens on a weather launch, but the host is told about the notification
        // flag in every case.
        if (launchWeather) {
            locationRegisteredListener.saveLocation()
        }
        locationRegisteredListener.onLaunchNotification(isLaunchFromNotification)
    }

    override fun onCloseRequested() {
        presenter.onWeatherLinkClick(launchWeather)
    }

    private fun onRetryClicked() {
        presenter.refresh()
    }

    override fun onSettingsRequested() {
        locationRegisteredListener.refresh()
    }

    override fun onLocationsLoaded(locations: Locations) {
        // Ignored while no view exists.
        adapter?.setLocations(locations)
    }

    inner class AdapterListener : LocationRegisteredAdapter.AdapterListener {
        override fun onSettingsClicked() {
            // Same rule as onLaunchRequested: save only on a weather launch, then always report
            // completion.
            if (launchWeather) {
                locationRegisteredListener.saveLocation()
            }
            locationRegisteredListener.onSaveCompleted()
        }

        override fun onAddClicked() {
            presenter.onAddLocationClick()
        }

        override fun onLocationSelected(position: Int) {
            // With one location, taps are ignored; the same check hides the edit menu item.
            if (presenter.hasMultipleLocations()) {
                locationRegisteredListener.selectLocation(position)
            }
        }
    }
}
