/*
 * Declares the presenter calls the region code screen makes: lifecycle steps, activity results, a
 * tapped address, saving the selected address (which may be null) with whether it is the main one,
 * clearing history, location setup and closing.
 */
package jp.co.weltalin.android.yjtop.setting.location.region

import android.content.Context
import android.content.Intent
import jp.co.weltalin.android.yjtop.domain.model.Address

/** What [RegionCodeFragment] asks of its presenter ([RegionCodeFragmentPresenter]). */
interface RegionCodePresenter {
    fun saveSelectedAddress(selectedAddress: Address?, isMain: Boolean)
    fun onResume(context: Context)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun onStart()
    fun requestLocationSetup(context: Context)
    fun onAddressClicked(context: Context, address: Address)
    fun onClearHistoryConfirmed()
    fun onClose(isRegionCodeActivity: Boolean)
    fun onPause()
}
