package jp.co.weltalin.android.yjtop.weather

import jp.co.weltalin.android.yjtop.domain.model.Address

internal suspend fun fetchLocationAddressSuccessAction(viewModel: WindViewModel, address: Address) {

    // An empty address is published as no address.
    viewModel.addressSource.emit(if (address == Address.EMPTY) null else address)
    // Set after the address, so the lookup ends once it is published.
    viewModel.locationStatus.emit(false)
}
