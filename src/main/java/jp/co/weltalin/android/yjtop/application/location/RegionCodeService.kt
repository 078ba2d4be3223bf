package jp.co.weltalin.android.yjtop.application.location

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.Address
import jp.co.weltalin.android.yjtop.domain.model.AddressList

/**
 * The regions of the location setting: the areas under a government code and the address of a
 * place from the app's API (`v1/address/list`, `v1/address/reverse`), and the addresses chosen
 * before (newest first, one per government code), kept in the `region_code` preferences.
 */
class RegionCodeService(context: Context, domainRegistry: DomainRegistry) {

    private val apiRepository = domainRegistry.apiRepository
    private val screenSizeService = domainRegistry.screenSizeService
    private val preferences = context.getSharedPreferences("region_code", Context.MODE_PRIVATE)

    val addressHistory: List<Address>
        get() = preferences.getString(KEY_HISTORY, null)
            ?.let { GSON.fromJson<List<Address>>(it, object : TypeToken<List<Address>>() {}.type) }
            .orEmpty()

    fun getAddresses(governmentCode: String): Single<AddressList> =
        apiRepository.getAddressList(governmentCode, screenSizeService.isTablet())

    fun getAddress(latitude: String, longitude: String, isTablet: Boolean = screenSizeService.isTablet()): Single<Address> =
        apiRepository.getAddressByLocation(latitude, longitude, isTablet)

    fun saveAddressHistory(address: Address): Completable = Completable.fromAction {
        val plain = Address(address.autonomyName, address.addressLine, address.governmentCode, address.isChildEnabled)
        saveHistory(listOf(plain) + addressHistory.filter { it != address })
    }

    fun clearAddressHistory() = saveHistory(emptyList())

    /** Emits on the main thread each time the history changes. */
    fun awaitUpdate(): Observable<Unit> = UPDATES.observeOn(AppSchedulers.main())

    private fun saveHistory(history: List<Address>) {
        preferences.edit().putString(KEY_HISTORY, GSON.toJson(history)).apply()
        UPDATES.onNext(Unit)
    }

    private companion object {
        const val KEY_HISTORY = "address_history"
        val GSON = Gson()
        val UPDATES: PublishSubject<Unit> = PublishSubject.create()
    }
}
