/*
 * Interface a presenter calls to run the region list screen. The calls swap or clear the address
 * and location lists, show and dismiss progress and error dialogs, ask for location activation and
 * a save confirmation, pop back stacks, and close the screen with a result. A screen built on it
 * only renders and navigates as told.
 */
package jp.co.weltalin.android.yjtop.setting.location.region

import androidx.lifecycle.LifecycleOwner
import jp.co.weltalin.android.yjtop.domain.model.Address
import jp.co.weltalin.android.yjtop.domain.model.Locations

/** The region list as [RegionCodeFragmentPresenter] drives it ([RegionCodeFragment]). */
interface RegionCodeView {
    fun updateAddresses(addresses: List<Address>)
    fun clearAddresses()
    fun showSpinnerProgress()
    fun showErrorDialog()
    fun showNetworkErrorDialog()
    fun showAddressDetail(address: Address)
    fun popLocationBackStack()
    fun popParentBackStack()
    fun showPlayServicesError(result: Int)
    fun getViewLifecycleOwner2(): LifecycleOwner
    fun showLocations(locationList: List<Locations.Location>)
    fun startLocationActivation(requestCode: Int)
    fun showLocationProgress()
    fun dismissLocationProgress()
    fun dismissErrorDialog()
    fun showSaveError()
    fun showChangeError()
    fun dismissRingProgress()
    fun dismissSaveDialog()
    fun showSavingProgress()
    fun dismissSavingProgress()
    fun loadRegionCodes()
    fun showSaveLocationDialog(address: Address, forceMain: Boolean)
    fun showLocationChanged(location: Locations.Location)
    fun resetAdapterSelection()
    /**
     * Hands back the chosen address together with the main location, which can be null.
     */
    fun finishWithResult(selectedAddress: Address, mainLocation: Locations.Location?)
    fun showAddresses(addressList: List<Address>)
    fun showLocationUpdated(location: Locations.Location)
    fun resetList()
    fun clearSelection()
    fun close()
}
