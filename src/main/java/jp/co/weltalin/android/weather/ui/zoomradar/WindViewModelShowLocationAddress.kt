/*
 * Emits the address, or null when it equals Address.EMPTY, then sets location status false.
 */
package jp.co.weltalin.android.weather.ui.zoomradar

import jp.co.weltalin.android.yjtop.domain.model.Address

internal suspend fun WindViewModel.showLocationAddress(address: Address) {
    addressEvents.emit(address.takeUnless { it == Address.EMPTY })
    locationStatusState.emit(false)
}
