/*
 * Pairs an address with a location status flag, address first, with no checks.
 */
package jp.co.weltalin.android.yjtop.weather

import jp.co.weltalin.android.yjtop.domain.model.Address

internal suspend inline fun WindViewModel.locationAddressAndPointWindStatus(address: Address, locationStatus: Boolean) = address to locationStatus
