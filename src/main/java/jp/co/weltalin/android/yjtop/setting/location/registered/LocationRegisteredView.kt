/*
 * Two contracts for the registered-locations screen. The view is what the presenter calls to show
 * content, progress, errors, dialogs and navigation. The presenter interface takes the screen's
 * lifecycle, login and activity results, and clicks.
 */
package jp.co.weltalin.android.yjtop.setting.location.registered

import android.os.Bundle
import jp.co.weltalin.android.yjtop.common.ui.ErrorView
import jp.co.weltalin.android.yjtop.domain.model.Locations

/** The registered-locations list as [LocationRegisteredPresenter] drives it. */
interface LocationRegisteredView {
    fun showContent()
    fun showProgress()
    fun updateMenu()
    fun showToast()
    fun showError(type: ErrorView.Type)
    fun showForceLoginDialog()
    fun openWeatherPage(weatherPageUrl: String)
    fun openLocationSearch()
    fun popToLocationScreen()
    fun openConfirmSaveDialog(isRegisterOtherLocationEnabled: Boolean)
    /**
     * The main location can be null.
     */
    fun setResultLocation(mainLocation: Locations.Location?)
    fun onRegisterOther()
    fun onLaunchRequested(isLaunchFromNotification: Boolean)
    fun onSettingsRequested()
    fun onLocationsLoaded(locations: Locations)
}

/** What the registered-locations list asks of its presenter. */
interface LocationPresenter {
    fun refresh()
    fun onResume()
    fun onPause()
    fun onLoginResult(requestCode: Int)
    fun onRequestCodeChanged(requestCode: Int)
    fun onActivityResult(requestCode: Int, resultCode: Int, params: Bundle?)
    fun onWeatherLinkClick(isLaunchWeatherPage: Boolean)
    fun onAddLocationClick()
    /**
     * The screen asks this instead of counting the list itself.
     */
    fun hasMultipleLocations(): Boolean
}
