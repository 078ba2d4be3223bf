package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.Address
import jp.co.weltalin.android.yjtop.network.api.json.ReverseGeocoderJson

/**
 * The address of a point (reverse geocoder): the first feature's address, named and coded by its
 * city element. No feature or no city gives [Address.EMPTY].
 */
class AddressMapper : Function<ReverseGeocoderJson, Address> {
    override fun apply(json: ReverseGeocoderJson): Address {
        val property = json.featureList.firstOrNull()?.property ?: return Address.EMPTY
        val city = property.addressElementList.firstOrNull { it.level == LEVEL_CITY } ?: return Address.EMPTY
        return Address(city.name.orEmpty(), property.address.orEmpty(), city.code.orEmpty())
    }

    private companion object {
        const val LEVEL_CITY = "city"
    }
}
