/*
 * Calls the picker's presenter makes: progress, the list or a load error, and finishing with a
 * main location or null.
 */
package jp.co.weltalin.android.yjtop.setting.location.select

import jp.co.weltalin.android.yjtop.domain.model.Locations

/** The main-location choice as [LocationMainSelectPresenter] drives it. */
interface LocationMainSelectView {
    fun showProgress()
    fun hideProgress()
    fun finishWithLocation(mainLocation: Locations.Location?)
    fun showLocations(locationList: List<Locations.Location>)
    fun showLoadError()
}
