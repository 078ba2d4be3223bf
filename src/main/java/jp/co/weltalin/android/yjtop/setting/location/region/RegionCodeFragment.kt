/*
 * Shows a list of region addresses, location history and the current location, and acts as the
 * view for a presenter that handles lookup, saving and selection. The presenter is built in
 * onAttach from the fragment arguments, and lifecycle calls are forwarded to it. The presenter
 * calls back into the show and dismiss methods, which open or close dialogs in
 * parentFragmentManager under fixed tags. Answers from the confirm and save dialogs come back
 * through onDialogResult, keyed by request codes 444 and 111. The adapter exists only between
 * onViewCreated and onDestroyView, so every call that touches it is null-safe.
 */
package jp.co.weltalin.android.yjtop.setting.location.region

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.common.GoogleApiAvailability
import java.util.Locale
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.NoCallbackAlertDialogFragment
import jp.co.weltalin.android.yjtop.common.location.LocationActivationActivity
import jp.co.weltalin.android.yjtop.domain.model.Address
import jp.co.weltalin.android.yjtop.domain.model.Locations
import jp.co.weltalin.android.yjtop.setting.ProgressDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder
import jp.co.weltalin.android.yjtop.databinding.FragmentRegionCodeBinding

class RegionCodeFragment : Fragment(R.layout.fragment_region_code), AbstractDialogFragment.DialogResultListener, RegionCodeView, RegionCodeAdapter.Listener {

    interface TitleHost {
        fun setTitle(title: String)
        fun close()
    }

    /**
     * Created when the fragment is constructed. It supplies the presenter, adapter, title host,
     * detail fragment and save fragment.
     */
    private val presenterFactory: RegionCodePresenterFactory = RegionCodePresenterFactoryImpl()
    /**
     * Assigned in onAttach, so every lifecycle callback that forwards to the presenter depends on
     * attach having run first.
     */
    private lateinit var presenter: RegionCodePresenter

    private var titleView: TitleHost? = null
    private var adapter: RegionCodeAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        titleView = presenterFactory.titleHost(context)

        val govCode = arguments?.getString("gov_code")
        // Saving defaults to true both when the key is missing and when there are no arguments at
        // all.
        val enableSaving: Boolean = arguments?.getBoolean("extra_enable_saving", true) ?: true
        val from = arguments?.getString("extra_from") ?: ""
        val launchFromNotification = arguments?.getBoolean("extra_launch_from_notification") ?: false

        presenter = presenterFactory.createPresenter(context, this, govCode, enableSaving, from, launchFromNotification)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only a fragment that is not nested in another fragment is retained, because
        // FragmentManager does not allow retaining nested fragments.
        if (parentFragment == null) {
            retainInstance = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The binding root is the RecyclerView itself; it gets the layout manager and adapter
        // below.
        val binding = FragmentRegionCodeBinding.bind(view)

        // The address_line argument from newInstance becomes the title, with the default region
        // title used when it is null.
        val title = arguments?.getString("address_line") ?: getString(R.string.setting_location_region_top_title)
        titleView?.setTitle(title)
        adapter = presenterFactory.createAdapter(this)
        binding.root.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            // The qualified name is needed because, inside apply, a plain adapter would refer to
            // the RecyclerView's own property.
            adapter = this@RegionCodeFragment.adapter
        }
    }

    override fun onDestroyView() {
        // Clearing the adapter makes later presenter calls such as updateAddresses or
        // showLocations do nothing while no view exists.
        adapter = null
        super.onDestroyView()
    }

    override fun onDetach() {
        titleView = null
        super.onDetach()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume(requireContext())
    }

    override fun updateAddresses(addresses: List<Address>) {
        adapter?.setRegisteredAddresses(addresses)
    }

    override fun clearAddresses() {
        adapter?.showCurrentSettingEmptyFromLifetool()
    }

    override fun showSpinnerProgress() {
        // parentFragmentManager throws when the fragment is not added, so the dialog is skipped
        // instead.
        if (!isAdded) {
            return
        }
        // The tag progress_ring is the one dismissRingProgress looks up.
        SpinnerProgressDialogFragment.create().show(parentFragmentManager, "progress_ring")
    }

    override fun showErrorDialog() {
        // This shares the tag error_dialog with showNetworkErrorDialog, so dismissErrorDialog
        // closes whichever of the two is showing.
        AlertDialogBuilder(this)
                .title(R.string.dialog_title_failed_update_location)
                .message(R.string.dialog_msg_failed_update_location)
                .positiveButton(R.string.ok_button)
                .tag("error_dialog")
                .show(NoCallbackAlertDialogFragment::class.java)
    }

    override fun showNetworkErrorDialog() {
        AlertDialogBuilder(this)
                .title(R.string.dialog_title_failed_connect_network)
                .message(R.string.dialog_msg_failed_connect_network)
                .positiveButton(R.string.ok_button)
                .tag("error_dialog")
                .show(NoCallbackAlertDialogFragment::class.java)
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Only OK reaches
     * presenter.onClearHistoryConfirmed through onDialogResult.
     */
    private fun showHistoryClearDialog() {
        if (!isAdded) {
            return
        }
        // Request code 444: confirmation of clearing the location history
        AlertDialogBuilder(this)
                .title(R.string.setting_location_history_delete_dialog_title)
                .message(R.string.setting_location_history_delete_dialog_message)
                .positiveButton(R.string.ok_button)
                .negativeButton(R.string.cancel_button)
                .cancelable(false)
                .tag("history_clear")
                .requestCode(444)
                .show(AlertDialogFragment::class.java)
    }

    override fun showAddressDetail(address: Address) {
        if (!isAdded) {
            return
        }
        // Returns without doing anything when the view has already been destroyed.
        val view = this.view ?: return
        // The detail fragment replaces this one inside the same container, found from the view's
        // parent. Because it is added to the back stack, pressing back returns to this list.
        val parent = view.parent as ViewGroup
        val containerId = parent.id

        // This fragment's own arguments are passed on, so flags such as extra_enable_saving reach
        // the detail screen.
        val detail = presenterFactory.addressDetailFragment(address.governmentCode, address.addressLine, this.arguments)
        parentFragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(containerId, detail)
                .addToBackStack(null)
                .commit()
    }

    override fun popLocationBackStack() {
        if (!isAdded) {
            return
        }
        // Pops every back stack entry down to and including the one named location.
        parentFragmentManager.popBackStack("location", FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun popParentBackStack() {
        if (!isAdded) {
            return
        }
        // Same as popLocationBackStack, but down to and including the entry named
        // RegionCodeFragmentParent.
        parentFragmentManager.popBackStack("RegionCodeFragmentParent", FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun selectAddress(address: Address) {
        // Clicks that arrive after detach, when context is null, are ignored.
        val context = context ?: return
        presenter.onAddressClicked(context, address)
    }

    override fun requestCurrentLocation() {
        val context = context ?: return
        presenter.requestLocationSetup(context)
    }

    override fun showPlayServicesError(result: Int) {
        val api = GoogleApiAvailability.getInstance()
        // This shows the Play services resolution dialog with request code 0 for the error code
        // passed in.
        api.showErrorDialogFragment(requireActivity(), result, 0)
    }

    override fun getViewLifecycleOwner2(): LifecycleOwner {
        return viewLifecycleOwner
    }

    override fun showLocations(locationList: List<Locations.Location>) {
        adapter?.setLocations(locationList)
    }

    override fun startLocationActivation(requestCode: Int) {
        val context = context ?: return
        // The result comes back through onActivityResult, which hands it to
        // presenter.onActivityResult with the same request code.
        startActivityForResult(LocationActivationActivity.createIntent2(context), requestCode)
    }

    override fun onClearHistoryRequested() {
        showHistoryClearDialog()
    }

    override fun showLocationProgress() {
        if (!isAdded) {
            return
        }
        ProgressDialogFragment.show(parentFragmentManager, "location_progress", getString(R.string.msg_fetching_location))
    }

    override fun dismissLocationProgress() {
        // Progress dialogs close through ProgressDialogFragment.dismiss, while other tagged
        // dialogs go through dismissDialog.
        dismissProgress("location_progress")
    }

    override fun dismissErrorDialog() {
        dismissDialog("error_dialog")
    }

    override fun showSaveError() {
        Toast.makeText(context, R.string.msg_failure_save_location, Toast.LENGTH_SHORT).show()
    }

    override fun showChangeError() {
        Toast.makeText(context, R.string.msg_error_change_location, Toast.LENGTH_SHORT).show()
    }

    override fun dismissRingProgress() {
        dismissDialog("progress_ring")
    }

    override fun dismissSaveDialog() {
        dismissDialog("save_location")
    }

    override fun showSavingProgress() {
        if (!isAdded) {
            return
        }
        ProgressDialogFragment.show(parentFragmentManager, "saving_progress", getString(R.string.msg_saving_location))
    }

    override fun dismissSavingProgress() {
        dismissProgress("saving_progress")
    }

    override fun loadRegionCodes() {
        // Each prefecture name is used for the first two Address fields, and its code is its
        // 1-based position padded to two digits. For example, index 0 gives "01" and index 12
        // gives "13". Locale.US keeps the digits ASCII.
        val regionCodes = resources.getStringArray(R.array.setting_location_prefecture_codes)
                .mapIndexed { index, name -> Address(name, name, String.format(Locale.US, "%02d", index + 1), true) }
        adapter?.setRegisteredAddresses(regionCodes)
    }

    override fun showSaveLocationDialog(address: Address, forceMain: Boolean) {
        if (!isAdded) {
            return
        }
        // The save fragment receives the address and the force_main flag. It is added without a
        // container under the tag save_location, which is the tag dismissSaveDialog looks up.
        val fragment = presenterFactory.saveLocationFragment()
        fragment.arguments = Bundle().apply {
            putSerializable("address", address)
            putBoolean("force_main", forceMain)
        }
        // Request code 111: result of the save location dialog
        fragment.setTargetFragment(this, 111)
        parentFragmentManager.beginTransaction()
                .add(fragment, "save_location")
                .commit()
    }

    override fun showLocationChanged(location: Locations.Location) {
        Toast.makeText(context, getString(R.string.setting_location_history_toast_selected_message, location.areaName), Toast.LENGTH_SHORT).show()
    }

    override fun resetAdapterSelection() {
        adapter?.refresh()
    }

    /**
     * Sets RESULT_OK on the host activity with the chosen address and the main location, which may
     * be null. The presenter is then told whether that host is a RegionCodeActivity.
     */
    override fun finishWithResult(selectedAddress: Address, mainLocation: Locations.Location?) {
        val activity = activity ?: return
        val intent = Intent().apply {
            putExtra("SELECTED_ADDRESS", selectedAddress)
            putExtra("MAIN_LOCATION", mainLocation)
        }
        activity.setResult(Activity.RESULT_OK, intent)
        presenter.onClose(activity is RegionCodeActivity)
    }

    override fun showAddresses(addressList: List<Address>) {
        adapter?.setHistoryAddresses(addressList)
    }

    override fun showLocationUpdated(location: Locations.Location) {
        Toast.makeText(context, getString(R.string.msg_done_update_location, location.areaName), Toast.LENGTH_SHORT).show()
    }

    override fun resetList() {
        adapter?.showCurrentLocation()
    }

    override fun clearSelection() {
        adapter?.showCurrentSettingEmpty()
    }

    override fun close() {
        titleView?.close()
    }

    /**
     * Cancelling either dialog needs no action.
     */
    override fun onDialogCancel(requestCode: Int, params: Bundle?) {

    }

    override fun onDialogResult(requestCode: Int, resultCode: Int, params: Bundle?) {
        // Only OK answers are handled; any other result code is dropped for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            444 -> {
                presenter.onClearHistoryConfirmed()
            }
            111 -> {
                // If the address is missing or is not an Address, null is passed to the presenter.
                // The main flag defaults to false when absent.
                val address = params?.getSerializable("address") as? Address
                presenter.saveSelectedAddress(address, params?.getBoolean("main") ?: false)
            }
        }
    }

    private fun dismissProgress(tag: String) {
        if (!isAdded) {
            return
        }
        ProgressDialogFragment.dismiss(parentFragmentManager, tag)
    }

    /**
     * dismissAllowingStateLoss lets this work even after state has been saved. Nothing happens
     * when no fragment has the tag or the fragment found is not a DialogFragment.
     */
    private fun dismissDialog(tag: String) {
        if (!isAdded) {
            return
        }
        val progress = parentFragmentManager.findFragmentByTag(tag)
        if (progress is DialogFragment) {
            progress.dismissAllowingStateLoss()
        }
    }

    companion object {
        /**
         * Copies the caller's bundle, or starts an empty one, then sets gov_code and address_line,
         * overwriting any values already under those keys. A null argument is stored as null, so
         * onAttach passes a null code and the title falls back to the default.
         */
        fun newInstance(governmentCode: String? = null, addressLine: String? = null, arguments: Bundle? = null): Fragment {
            return RegionCodeFragment().apply {
                this.arguments = (arguments?.let(::Bundle) ?: Bundle()).apply {
                    putString("gov_code", governmentCode)
                    putString("address_line", addressLine)
                }
            }
        }
    }
}
