/*
 * Maps the registered-locations answer into Locations. It keeps the registered flag and each
 * location's jis, names and link flag, in order.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.Locations
import jp.co.weltalin.android.yjtop.network.api.json.LocationsJson

class LocationsMapper : Function<LocationsJson, Locations> {
    override fun apply(json: LocationsJson): Locations = Locations(
        json.isRegistered,
        json.locations.map { Locations.Location(it.jis, it.areaName, it.landmarkName, it.linkFlag) }
    )
}
