package jp.co.weltalin.android.yjtop.domain.repository.preference2

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import jp.co.weltalin.android.yjtop.domain.model.Locations
import jp.co.weltalin.android.yjtop.domain.model.RegionCode

/**
 * The user's registered locations as last synced ("location" preferences): the list (kept as JSON), the main
 * region and its area name, and when the location cookie was last synced.
 */
class LocationPreference(private val preference: Preference) {

    fun getLocationList(): List<Locations.Location> =
        preference.getString(KEY_LOCATIONS, null)?.let {
            runCatching { MAPPER.readValue(it, object : TypeReference<List<Locations.Location>>() {}) }.getOrNull()
        }.orEmpty()

    fun saveLocations(locations: List<Locations.Location>) =
        preference.putString(KEY_LOCATIONS, MAPPER.writeValueAsString(locations))

    /** The main region; its code is empty while none is registered. */
    fun getMainRegion(): RegionCode = RegionCode.create(preference.getString(KEY_REGION_CODE, "").orEmpty())

    fun setRegionCode(regionCode: RegionCode?) = preference.putString(KEY_REGION_CODE, regionCode?.code.orEmpty())

    fun getAreaName(): String = preference.getString(KEY_AREA_NAME, "").orEmpty()

    fun setAreaName(areaName: String) = preference.putString(KEY_AREA_NAME, areaName)

    fun getLastLocationSyncTime(): Long = preference.getLong(KEY_LAST_SYNC_TIME, 0L)

    fun setLastLocationSyncTime(time: Long) = preference.putLong(KEY_LAST_SYNC_TIME, time)

    companion object {
        const val NAME = "location"
        private const val KEY_LOCATIONS = "locations"
        private const val KEY_REGION_CODE = "region_code"
        private const val KEY_AREA_NAME = "area_name"
        private const val KEY_LAST_SYNC_TIME = "last_location_sync_time"
        private val MAPPER = ObjectMapper()
    }
}
